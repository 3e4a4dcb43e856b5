/*
 * Snapshot of the device model, OS release and platform, read from android.os.Build, with a
 * null-safe field-by-field equality check.
 */
package jp.co.cyberagent.base;

import android.os.Build;
import android.text.TextUtils;

class DeviceInfo {
    public String model;
    public String osVersion;
    public String platform;

    public static DeviceInfo collect() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.model = Build.MODEL;
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.platform = "Android";
        return deviceInfo;
    }

    public boolean isSameDevice(DeviceInfo otherDeviceInfo) {
        // A null argument never counts as the same device; two fields count as equal when both are
        // null.
        return otherDeviceInfo != null &&
                TextUtils.equals(model, otherDeviceInfo.model) &&
                TextUtils.equals(osVersion, otherDeviceInfo.osVersion) &&
                TextUtils.equals(platform, otherDeviceInfo.platform);
    }
}
