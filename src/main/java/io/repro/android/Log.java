/*
 * Each method forwards to the android.util.Log call of the same level, so callers pass only the
 * message. The Throwable overloads also hand the stack trace to the platform log.
 */
package io.repro.android;

/**
 * Log output of the io.repro.android code, written to the platform log under the tag "Repro".
 */
public final class Log {

    /**
     * Every method here uses this one tag, so a single logcat filter on it shows all levels.
     */
    private static final String TAG = "Repro";

    private Log() {
    }

    public static void v(String message) {
        android.util.Log.v(TAG, message);
    }

    public static void v(String message, Throwable t) {
        android.util.Log.v(TAG, message, t);
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void w(String message, Throwable t) {
        android.util.Log.w(TAG, message, t);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Throwable t) {
        android.util.Log.e(TAG, message, t);
    }
}
