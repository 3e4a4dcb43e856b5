package jp.co.cyberagent.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Versions of the platform and of the app.
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return the app's version name, or "" when it cannot be read
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
