package io.repro.android.remoteconfig;

import java.util.Map;

/**
 * The remote config API: local defaults, values fetched from the server, and their activation.
 */
public interface RemoteConfig {

	/**
	 * Makes the last fetched values the active ones.
	 * @return true if fetched values were activated
	 */
	boolean activateFetched();

	/**
	 * Waits up to {@code timeoutMs} for remote values, then reports to {@code callback}.
	 */
	void fetch(long timeoutMs, RemoteConfigListener callback);

	/**
	 * The active remote value for the key, else its local default.
	 */
	RemoteConfigValue get(String key);

	RemoteConfigValue getLocalDefaultValue(String key);

	boolean setDefaultsFromJsonFile(String jsonFileName);

	boolean setDefaultsFromJsonString(String jsonString);

	/**
	 * Drops fetched, active and stored values and the local defaults.
	 */
	void forceReset();

	Map<String, RemoteConfigValue> getAllValues();

	Map<String, RemoteConfigValue> getAllValuesWithPrefix(String keyPrefix);

	void setDefaultsFromMap(Map<String, Object> defaultsMap);
}
