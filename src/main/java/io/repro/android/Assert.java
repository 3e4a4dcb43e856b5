package io.repro.android;

/**
 * Reports a broken expectation. Nothing is thrown: the report goes to the error log, where a
 * developer sees it while checking the log.
 */
public final class Assert {

    private Assert() {
    }

    public static void assertFailed(String message) {
        Log.e("Assertion failed: " + message);
    }

    public static void assertFailed(String message, Throwable t) {
        Log.e("Assertion failed: " + message, t);
    }
}
