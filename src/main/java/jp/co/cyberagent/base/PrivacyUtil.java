package jp.co.cyberagent.base;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The user's privacy choice on this device.
 */
class PrivacyUtil {

    /**
     * Whether the user opted out of ads that follow them: the "limit ad tracking" setting of the
     * advertising id. When that setting cannot be read, the user counts as opted out. It asks
     * Google Play services, so it must not run on the main thread.
     */
    public static boolean isOptOut(@NonNull Context context) {
        return AdvertisingIdHelper.isAdTrackingLimited(context);
    }

    private PrivacyUtil() {
    }
}
