package jp.co.cyberagent.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * A named SharedPreferences file; objects are kept as JSON.
 */
public class SharedPreferenceHelper {

    private final SharedPreferences mPreferences;

    public SharedPreferenceHelper(Context context, String name, int mode) {
        mPreferences = context.getSharedPreferences(name, mode);
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, Boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void putObject(String key, Object value) {
        putString(key, JsonUtil.toJson(value));
    }

    /**
     * @return the object kept under the key, or null when there is none or it cannot be read
     */
    public <T> T getObject(String key, Class<T> type) {
        try {
            return JsonUtil.toObject(getString(key, null), type);
        } catch (IOException e) {
            return null;
        }
    }
}
