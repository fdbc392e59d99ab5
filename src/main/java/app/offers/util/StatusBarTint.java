package app.offers.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Handles switching the status bar to dark icons.
 *
 */
public class StatusBarTint {

    /**
     * Set the dark icons in the status bar.
     *
     * @return 1 for MIUI, 2 for Meizu, 3 for the system flag, 0 if nothing was applied
     */
    public static int setStatusBarDarkIcons(Activity activity) {
        int sysVer = Build.VERSION.SDK_INT;

        // Tries the MIUI hook, then the Meizu hook, then the system flag. The first one that
        // succeeds decides the return code. Below KitKat nothing is tried.
        if (sysVer >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiStatusBarDark(activity, true)) {
                return 1; // MIUI
            }

            if (setMeizuStatusBarDark(activity.getWindow(), true)) {
                return 2; // Meizu
            }

            // On KitKat up to Lollipop with neither vendor hook, the method returns 0.
            if (sysVer >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | // Dark icons
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // Layout behind the status bar
                return 3; // Android M and above
            }
        }

        return 0;
    }

    /**
     * Set the status bar to light mode (dark icons) for MIUI.
     */
    public static boolean setMiuiStatusBarDark(Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();

        if (window != null) {
            Class clazz = window.getClass();

            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag is read as a static value, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags takes a value and a mask. Passing 0 with the mask clears the
                // dark-mode bit.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);

                if (dark) {
                    // Status bar dark icons
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    // Status bar default icons
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }

                result = true;
            } catch (Exception e) {
                // If the MIUI call fails, the method returns before the system flag is touched.
                return false;
            }

            // Also apply the system flag on Android M and above
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (dark) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | // Dark icons
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // Layout behind the status bar
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_VISIBLE); // Light icons
                    }
                }
            } catch (Exception e) {
                // Ignored, the MIUI flag is already set
            }
        }

        return result;
    }

    /**
     * Set the status bar icons to dark mode for Meizu.
     */
    public static boolean setMeizuStatusBarDark(Window window, boolean dark) {
        boolean result = false;

        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Reads the static bit, then changes only that bit in the window's current flags.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);

                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }

                meizuFlags.setInt(lp, value);
                // The changed attributes must be set back on the window to take effect.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                // Not a Meizu device
            }
        }

        return result;
    }
}
