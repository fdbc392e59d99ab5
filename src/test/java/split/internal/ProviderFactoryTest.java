/*
 * Checks that ProviderFactory.create, given a supplier of the application context, returns a
 * provider whose a() yields a g0 holding that very context, compared by identity.
 */
package split.internal;

import static org.junit.Assert.assertSame;

import android.content.Context;
import com.google.android.play.core.splitinstall.g0;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderFactoryTest {

    @Test
    public void createdFactoryMakesG0FromTheProvidedContext() {
        Context context = RuntimeEnvironment.getApplication();
        assertSame(context, ((g0) ProviderFactory.create(() -> context).a()).getContext());
    }
}
