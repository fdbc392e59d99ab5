/*
 * Exercises three utilities against a Robolectric activity: the installed-package filter, the
 * status-bar icon tint and CenteredImageSpan's line metrics. install registers a fake package in
 * the shadow package manager with chosen ApplicationInfo flags, so FLAG_SYSTEM decides whether an
 * app is listed.
 */
package app.offers.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import app.dialog.CenteredImageSpan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void installedPackagesLeaveOutSystemAppsAndTheStatusBarGetsDarkIcons() {
        install("com.example.user", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        assertEquals(true, InstalledPackages.getInstalledNonSystemPackages(activity).contains("com.example.user"));
        assertEquals(false, InstalledPackages.getInstalledNonSystemPackages(activity).contains("com.example.system"));

        // Besides the return value, the decor view has to carry the light-status-bar bit. The mask
        // keeps other visibility flags from mattering.
        assertEquals(3, StatusBarTint.setStatusBarDarkIcons(activity));
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void centeredSpanWidensTheLineAroundTheTextCentre() {
        ColorDrawable icon = new ColorDrawable();
        icon.setBounds(5, 0, 45, 60);
        Paint paint = new Paint();
        paint.setTextSize(40);
        Paint.FontMetricsInt text = paint.getFontMetricsInt();
        Paint.FontMetricsInt line = new Paint.FontMetricsInt();
        // The icon bounds run from 5 to 45 across and 60 down. getSize gives 45, the right edge
        // rather than the width of 40, and spreads the height of 60 evenly around the text centre.
        assertEquals(45, new CenteredImageSpan(icon).getSize(paint, "a ", 1, 2, line));
        // Example: with ascent -37 and descent 10, the centre is -37 + 47/2 = -37 + 23 = -14, so
        // the line ascent becomes -44 and the descent 16.
        int centre = text.ascent + (text.descent - text.ascent) / 2;
        assertEquals(centre - 30, line.ascent);
        assertEquals(centre + 30, line.descent);
    }
}
