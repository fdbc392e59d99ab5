/*
 * Inflates the loading dialog layout through an AppCompatActivity's inflater and checks that its
 * root is a ProgressBar.
 */
package net.youmi.overseas.android;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appCompatActivityInflatesOurLayout() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With a null parent the inflated root itself is returned, so the instanceof check sees
        // the layout's top element.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_youmi_loading, null);
        assertTrue(view instanceof ProgressBar);
    }
}
