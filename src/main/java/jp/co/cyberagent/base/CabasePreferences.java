/*
 * Typed accessors over the private "cabase" shared-preferences file. They store the app version
 * name, the old-parrot migration flag, a device-connect string and a serialized DeviceInfo.
 * Missing strings read as empty and the migration flag reads as false.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import jp.co.cyberagent.base.util.SharedPreferenceHelper;

class CabasePreferences extends SharedPreferenceHelper {
    private CabasePreferences(Context context) {
        super(context, "cabase", Context.MODE_PRIVATE);
    }

    public static CabasePreferences getInstance(Context context) {
        // Each call wraps the same preferences file in a new helper instead of reusing one.
        return new CabasePreferences(context);
    }

    public String getAppVersionName() {
        return getString("app_version_name", "");
    }

    public void markOldParrotMigration() {
        putBoolean("old_parrot_migration", true);
    }

    public Boolean isOldParrotMigration() {
        return getBoolean("old_parrot_migration", false);
    }

    public void removeDeviceConnect() {
        remove("device_connect");
    }

    public String getDeviceConnect() {
        return getString("device_connect", "");
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        putObject("device_info", deviceInfo);
    }

    public void setDeviceConnect(String connect) {
        putString("device_connect", connect);
    }

    public DeviceInfo getDeviceInfo() {
        return getObject("device_info", DeviceInfo.class);
    }

    public void setAppVersionName(String versionName) {
        putString("app_version_name", versionName);
    }
}
