package app.offers.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * To check if the device is rooted, by looking up the "su" binary.
 *
 */
public class RootChecker {

    /**
     * Counts the device as rooted when "which su" prints at least one line.
     */
    public static boolean isRooted() {
        Process process = null;

        try {
            // Look up the "su" binary
            String cmd = "/system/xbin/which";
            // Runs the binary at this fixed path. If it is absent, exec throws, and the catch
            // below returns false.
            process = Runtime.getRuntime().exec(new String[] {cmd, "su"});
            BufferedReader in = new BufferedReader(new
                    InputStreamReader(process.getInputStream()));

            if (in.readLine() != null) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            // Treat any failure as not rooted
            return false;
        } finally {
            // The child process is destroyed on every path, including the early returns.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
