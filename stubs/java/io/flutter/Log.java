// Stand-in for the Flutter engine's io.flutter.Log (the engine is not served): hands on to android.util.Log.
package io.flutter;

public final class Log {
    private Log() {}

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
