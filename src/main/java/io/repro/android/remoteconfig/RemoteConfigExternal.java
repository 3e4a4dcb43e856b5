/*
 * Checks calls from the public remote config API, then forwards them to the storage object held in
 * mStorage. activateFetched and fetch do nothing but log when the end user has opted out. Value
 * lookups wrap their result, and a null key gives a wrapper holding null. Defaults can come from a
 * file, a JSON string or a map. The file path reads the whole text and parses it through the
 * string path.
 */
package io.repro.android.remoteconfig;

import io.repro.android.Log;
import io.repro.android.OptInStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the remote config API, checking input and opt-in status
 * before handing requests to {@link RemoteConfigStorage}.
 */
public class RemoteConfigExternal implements RemoteConfig {

	/**
	 * Storage that every call is forwarded to; only the constructor sets it.
	 */
	RemoteConfigStorage mStorage;

	RemoteConfigExternal(RemoteConfigStorage storage) {
		mStorage = storage;
	}

	@Override
	public boolean activateFetched() {
		if (!OptInStatus.isOptedIn()) {
			Log.v("Ignore remote config activateFetched: "
					+ "end user opted out.");
			return false;
		}
		return mStorage.activateFetched();
	}


	@Override
	public void fetch(long timeoutMs, RemoteConfigListener callback) {
		if (!OptInStatus.isOptedIn()) {
			Log.v("Ignore remote config fetch: end user opted out.");
			return;
		}
		mStorage.fetch(timeoutMs, callback);
	}


	@Override
	public RemoteConfigValue get(String key) {
		if (key == null) {
			Log.e("Remote config lookup key can't be null");
			return new RemoteConfigValueSimple(null);
		}
		// resolveRequest checks the active remote config first and then the local defaults, so
		// null means neither holds the key.
		Object value = mStorage.resolveRequest(key);
		if (value == null) {
			Log.w("Remote config or local defaults both did not contain a value for key: " + key);
		}
		return new RemoteConfigValueSimple(value);
	}


	@Override
	public RemoteConfigValue getLocalDefaultValue(String key) {
		if (key == null) {
			Log.e("Remote config lookup key can't be null");
			return new RemoteConfigValueSimple(null);
		}
		return new RemoteConfigValueSimple(mStorage.getLocalDefaultValue(key));
	}


	@Override
	public boolean setDefaultsFromJsonFile(String jsonFileName) {
		try {
			File file = new File(jsonFileName);
			// A missing file returns false without logging, unlike a read failure.
			if (!file.exists()) {
				return false;
			}
			BufferedReader br = new BufferedReader(new FileReader(jsonFileName));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips line endings, so a newline is added back after each line.
				sb.append(line).append("\n");
			}
			br.close();
			return setDefaultsFromJsonString(sb.toString());
		} catch (IOException e) {
			Log.e("Failed to load JSON data from file (" + jsonFileName + ").");
			return false;
		}
	}


	@Override
	public boolean setDefaultsFromJsonString(String jsonString) {
		try {
			// Malformed JSON throws before setLocalDefaults runs, so the existing defaults stay in
			// place.
			JSONObject json = new JSONObject(jsonString);
			mStorage.setLocalDefaults(json);
			return true;
		} catch (JSONException e) {
			Log.e("Failed to load JSON data from string.");
			return false;
		}
	}


	@Override
	public void forceReset() {
		// Passing true also drops local defaults, besides the persisted and in-memory fetched and
		// active data.
		mStorage.forceReset(true);
	}


	@Override
	public Map<String, RemoteConfigValue> getAllValues() {
		return getAllValuesWithPrefix(null);
	}


	@Override
	public Map<String, RemoteConfigValue> getAllValuesWithPrefix(String keyPrefix) {
		// A null prefix becomes "", which every key starts with, so all values are returned.
		return mStorage.getAllValuesWithPrefix(keyPrefix == null ? "" : keyPrefix);
	}


	@Override
	public void setDefaultsFromMap(Map<String, Object> defaultsMap) {
		JSONObject defaultsJson = new JSONObject(defaultsMap);
		// The new object replaces any earlier defaults instead of merging with them.
		mStorage.setLocalDefaults(defaultsJson);
	}

}
