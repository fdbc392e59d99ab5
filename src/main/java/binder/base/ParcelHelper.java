/*
 * Encodes an optional parcelable as an int flag followed by the value, and decodes it again.
 */
package binder.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads parcelable values as generated binders do: a 0 for null, else a 1 followed by
 * the value.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }


    public static void writeBundle(Parcel parcel, Bundle bundle) {
        if (bundle == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
    }


    /**
     * The flag is read before the creator is used, so the read must be at the position the write
     * was made; for a bundle written by writeBundle, the creator is Bundle.CREATOR.
     */
    public static <T extends Parcelable> T readTyped(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }
}
