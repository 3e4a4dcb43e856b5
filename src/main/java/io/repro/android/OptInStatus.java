package io.repro.android;

import android.content.Context;

/**
 * The end user's opt-in status, kept under "optedIn" in the "io.repro.tracking" preferences. An
 * end user counts as opted in until false is stored there.
 */
public final class OptInStatus {

    private OptInStatus() {
    }

    public static boolean isOptedIn() {
        Context app = Utils.getApplication();
        if (app == null) {
            return true;
        }
        return app.getSharedPreferences("io.repro.tracking", Context.MODE_PRIVATE)
                .getBoolean("optedIn", true);
    }
}
