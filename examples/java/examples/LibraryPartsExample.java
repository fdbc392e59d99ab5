/*
 * Calls several library pieces directly, each test on its own. One does a serialisation round trip
 * of WebActivityParams, and one gives two date-time base classes minimal subclasses. Another makes
 * an install-referrer call through a Binder that answers in-process, and the last builds a
 * split-install provider from a given context. Each test prints what the piece returns rather than
 * asserting on it.
 */
package examples;

import ai.calnovex.sdk.WebActivityParams;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import binder.base.ParcelHelper;
import com.google.android.play.core.splitinstall.g0;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.Period;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalUnit;
import referrer.aidl.InstallReferrerService;
import split.internal.ProviderFactory;

/** Calls each small library part as an outside caller would and prints what it gives. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsExample {

    @Test
    public void webActivityParams() throws Exception {
        WebActivityParams params = new WebActivityParams("token-1", "user-1");
        params.getTags().put("campaign", "spring");
        System.out.println("url: " + params.getUrl());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeObject throws NotSerializableException if WebActivityParams, or any object it
        // references, is not Serializable.
        new ObjectOutputStream(bytes).writeObject(params);
        // readObject builds a separate instance from the bytes, so comparing the two printed URLs
        // shows whether getUrl gives the same answer after a round trip.
        WebActivityParams copy = (WebActivityParams) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        System.out.println("url after deserialisation: " + copy.getUrl());
    }

    /** An era numbered 1, on the era base class. */
    public static class ExampleEra extends org.threeten.bp.a.DefaultInterfaceEra {
        @Override
        public int getValue() {
            // This is the only value the subclass supplies; everything the test prints for the
            // era, from get(ERA) to the display name, has to be worked out by the base class from
            // this 1.
            return 1;
        }
    }

    /** A day count on the temporal base class: supports EPOCH_DAY and DAYS. */
    public static class DayCount extends org.threeten.bp.a.DefaultInterfaceTemporal {
        public final long day;

        public DayCount(long day) {
            this.day = day;
        }

        @Override
        public boolean isSupported(TemporalField field) {
            return field == ChronoField.EPOCH_DAY;
        }

        @Override
        public long getLong(TemporalField field) {
            // range(field) is called only for its checks and its result is dropped; once it
            // returns, any field gets the day count back.
            range(field);
            return day;
        }

        @Override
        public boolean isSupported(TemporalUnit unit) {
            return unit == ChronoUnit.DAYS;
        }

        @Override
        public Temporal with(TemporalField field, long newValue) {
            // checkValidValue returns newValue when it lies in the field's range and throws
            // DateTimeException otherwise; with(EPOCH_DAY, 0) therefore gives day 0.
            return new DayCount(field.range().checkValidValue(newValue, field));
        }

        @Override
        public Temporal plus(long amount, TemporalUnit unit) {
            // Adds amount as a number of days: plus(3, ChronoUnit.DAYS) on day 10 gives day 13,
            // and a negative amount moves back.
            return new DayCount(day + amount);
        }

        @Override
        public long until(Temporal end, TemporalUnit unit) {
            // Counts days from this day to end, read through end's EPOCH_DAY: day 10 until day 13
            // gives 3, and an earlier end gives a negative count.
            return end.getLong(ChronoField.EPOCH_DAY) - day;
        }

        @Override
        public String toString() {
            return "day " + day;
        }
    }

    @Test
    public void timeBaseClasses() {
        ExampleEra era = new ExampleEra();
        System.out.println("era get(ERA) " + era.get(ChronoField.ERA) + ", getLong " + era.getLong(ChronoField.ERA)
                + ", range " + era.range(ChronoField.ERA) + ", precision " + era.query(TemporalQueries.precision())
                + ", chronology " + era.query(TemporalQueries.chronology())
                + ", name " + era.getDisplayName(TextStyle.FULL, Locale.US));
        DayCount day = new DayCount(10);
        System.out.println(day + ": getLong " + day.getLong(ChronoField.EPOCH_DAY) + ", local date " + day.query(TemporalQueries.localDate())
                + ", plus 3 days " + day.plus(Period.ofDays(3)) + ", minus 3 days " + day.minus(Period.ofDays(3))
                + ", minus 2 DAYS " + day.minus(2, ChronoUnit.DAYS) + ", with epoch day 0 " + day.with(t -> t.with(ChronoField.EPOCH_DAY, 0)));
    }

    @Test
    public void installReferrerBinder() throws Exception {
        Binder store = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Only transaction code 1 is handled; returning false for any other code tells the
                // caller the transaction was not understood.
                if (code != 1) {
                    return false;
                }
                // Throws SecurityException unless the incoming parcel starts with this same
                // interface token, so a caller writing a different descriptor fails here.
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                Bundle request = ParcelHelper.readTyped(data, Bundle.CREATOR);
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=example&package=" + request.getString("package_name"));
                // The no-exception header is written before the Bundle because the reading side
                // checks for a thrown exception first; the other order would misread the reply.
                reply.writeNoException();
                ParcelHelper.writeBundle(reply, answer);
                return true;
            }
        };
        Bundle request = new Bundle();
        request.putString("package_name", "com.example.host");
        // The Binder never attaches a local interface, so the answer has to come back through
        // onTransact, with the request's package_name echoed into the referrer string; without
        // package_name it would read package=null.
        Bundle answer = InstallReferrerService.Stub.asInterface(store).getInstallReferrer(request);
        System.out.println("install_referrer: " + answer.getString("install_referrer"));
    }

    @Test
    public void splitInstallProvider() {
        Context context = RuntimeEnvironment.getApplication();
        // The cast throws ClassCastException if a() returns anything other than g0; the print then
        // shows whether g0 holds the very context object passed to create.
        g0 made = (g0) ProviderFactory.create(() -> context).a();
        System.out.println("g0 made from the given context: " + (made.getContext() == context));
    }
}
