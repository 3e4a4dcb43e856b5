/*
 * Wraps android.util.Log behind one static switch: every level method reads sLoggable first and
 * returns at once while it is off, so no message text is built then. Message overloads pass
 * through format, which applies String.format only when arguments were given; the Throwable
 * overloads log the throwable, all but w with an empty message beside it.
 */
package jp.co.cyberagent.base.util;

import android.util.Log;

/**
 * Log output of the library. Nothing is written until {@link #setLoggable(boolean)} turns it on.
 */
public final class BLog {

    /**
     * volatile so that setLoggable called on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean sLoggable = false;

    private BLog() {
    }

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static void v(String tag, String format, Object... args) {
        if (sLoggable) Log.v(tag, format(format, args));
    }

    public static void v(String tag, Throwable t) {
        if (sLoggable) Log.v(tag, "", t);
    }

    public static void d(String tag, String format, Object... args) {
        if (sLoggable) Log.d(tag, format(format, args));
    }

    public static void d(String tag, Throwable t) {
        if (sLoggable) Log.d(tag, "", t);
    }

    public static void i(String tag, String format, Object... args) {
        if (sLoggable) Log.i(tag, format(format, args));
    }

    public static void i(String tag, Throwable t) {
        if (sLoggable) Log.i(tag, "", t);
    }

    public static void w(String tag, String format, Object... args) {
        if (sLoggable) Log.w(tag, format(format, args));
    }

    /**
     * Unlike the other levels, this passes the throwable alone, with no empty message.
     */
    public static void w(String tag, Throwable t) {
        if (sLoggable) Log.w(tag, t);
    }

    public static void e(String tag, String format, Object... args) {
        if (sLoggable) Log.e(tag, format(format, args));
    }

    public static void e(String tag, Throwable t) {
        if (sLoggable) Log.e(tag, "", t);
    }

    /**
     * Without arguments the text is written as it is, so a '%' in it needs no escaping.
     */
    private static String format(String format, Object... args) {
        // A null format logs the text null instead of throwing.
        if (format == null) {
            return "null";
        }
        // A null args array, as from an explicit null passed as varargs, counts as no arguments,
        // so the text is logged unformatted.
        return (args == null || args.length == 0) ? format : String.format(format, args);
    }
}
