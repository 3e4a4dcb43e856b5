package io.repro.android.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.repro.android.Log;
import io.repro.android.Tracker;
import io.repro.android.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Internal managing class for remote config. Assumes an external interface
 * will provide a pre-validation layer for supported interactions
 */
public final class RemoteConfigStorage implements Runnable {
	public static final String USER_PREF_REMOTE_CONFIG_ENTRIES = "RemoteConfigEntries";
	public static final String USER_PREF_REMOTE_CONFIG_CAMPAIGNS = "RemoteConfigCampaigns";

	@Nullable
	private JSONArray fetchedCampaigns;
	@Nullable
	private JSONObject fetchedRemoteConfig;
	@Nullable
	private JSONObject activeRemoteConfig;
	@Nullable
	private JSONArray activeCampaigns;
	private JSONObject localDefaultRemoteConfig;
	public RemoteConfigExternal externalInterface;
	private RemoteConfigListener fetchCallback;
	private ScheduledFuture<?> timer;
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private boolean alreadyFetchedThisSession = false;

	/**
	 * Container for campaign, variant and control group data fetched via remote config.
	 */
	public static class Campaign {
		/** The campaign id */
		String campaignId;
		/** The variant id */
		String variantId;
		/** The control group */
		@Nullable
		String controlGroup;

		/**
		 * Both ids are required and control_group is optional, so a missing id rejects the whole
		 * entry.
		 */
		Campaign(JSONObject jsonData) throws Exception {
			campaignId = jsonData.optString("campaign_id", null);
			variantId = jsonData.optString("variant_id", null);
			controlGroup = jsonData.optString("control_group", null);
			if (campaignId == null) {
				throw new Exception("Campaign json data did not contain: 'campaign_id'");
			}
			if (variantId == null) {
				throw new Exception("Campaign json data did not contain: 'variant_id'");
			}
		}

		/**
		 * Create a map with campaign data key-value pairs.
		 * @return A map with campaign/variant/control group data
		 */
		@NonNull
		public Map<String, Object> asPropertiesMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("campaign_id", this.campaignId);
			map.put("variant_id", this.variantId);
			if (this.controlGroup != null) {
				map.put("control_group", this.controlGroup);
			}
			return map;
		}

		@Override
		public String toString() {
			String useGroup = (controlGroup == null ? "(null)" : controlGroup);
			return String.format("RemoteConfigCampaignData: "
					+ "campaign_id = '%s', variant_id = '%s', control_group = '%s'",
					this.campaignId, this.variantId, useGroup);
		}
	}


	@NonNull
	private SharedPreferences getPreferences() {
		Context context = Utils.getApplication();
		return context.getSharedPreferences(
				"io.repro.remoteconfig", Context.MODE_PRIVATE);
	}

	/**
	 * Loads previously received and persisted remote configuration from disk
	 * @return If the persisted data is missing from disk, or incorrectly formatted, return null
	 */
	@Nullable
	private JSONObject loadRemoteConfigFromDisk() {
		SharedPreferences pref = getPreferences();
		String remoteConfigJsonString = pref.getString(USER_PREF_REMOTE_CONFIG_ENTRIES, null);
		try {
			// A missing stored string or bad JSON both end in the catch below, so nothing stored
			// means no active config.
			return new JSONObject(remoteConfigJsonString);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Loads previously received and persisted campaign data from disk
	 * @return If the persisted data is missing from disk, or incorrectly formatted, return null
	 */
	@Nullable
	private JSONArray loadCampaignDataFromDisk() {
		SharedPreferences pref = getPreferences();
		String campaignDataJsonString = pref.getString(USER_PREF_REMOTE_CONFIG_CAMPAIGNS, null);
		try {
			return new JSONArray(campaignDataJsonString);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get a list of campaigns one can use to generate events out of, from the parsed json data
	 * @param jsonData JSON array data with campaign data, as received by {@link #handleReceivedRemoteConfig(JSONObject)}
	 * @return An array with remote config {@link Campaign}
	 */
	@NonNull
	private List<Campaign> parseCampaigns(@Nullable JSONArray jsonData) {
		// A null or empty array gives an empty list, so activation tracks no campaign events.
		if (jsonData == null || jsonData.length() == 0) {
			return Collections.emptyList();
		}
		ArrayList<Campaign> list = new ArrayList<>();
		for (int i = 0; i < jsonData.length(); i++) {
			try {
				JSONObject subJsonData = jsonData.getJSONObject(i);
				list.add(new Campaign(subJsonData));
			} catch (Exception e) {
				Log.e("Failure while parsing remote config campaign json data: " + e.toString());
			}
		}
		return list;
	}

	public RemoteConfigStorage() {
		externalInterface = new RemoteConfigExternal(this);

		// Restore previously persisted state
		JSONObject prevRcConfig = loadRemoteConfigFromDisk();
		if (prevRcConfig != null) {
			activeRemoteConfig = prevRcConfig;
		}
		JSONArray prevCampaignConfig = loadCampaignDataFromDisk();
		if (prevCampaignConfig != null) {
			activeCampaigns = prevCampaignConfig;
		}
	}

	/**
	 * Holds the lock so a timeout and a completed fetch cannot both take the same callback.
	 */
	private synchronized void safeCallAndResetFetchCallbackWithStatus(final RemoteConfigListener.FetchStatus status) {
		final RemoteConfigListener fetchCallbackCopy = fetchCallback;
		if (fetchCallbackCopy != null) {
			// Clearing before posting ensures the listener is called at most once per fetch.
			fetchCallback = null; // 2 Sequential calls, must reset in between!
			Log.d("Will execute a custom set remote config callback, with status: " + fetchStatusToString(status));
			// Most likely lives on the correct thread, but make sure it does
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					fetchCallbackCopy.onCompletion(status);
				}
			};
			// The listener always runs on the main thread, whether called from the scheduler or a
			// network thread.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(runnable);
		}
	}

	@NonNull
	private String fetchStatusToString(RemoteConfigListener.FetchStatus status) {
		switch (status) {
			case SUCCESS: return "SUCCESS";
			case TIMEOUT_REACHED: return "TIMEOUT REACHED";
			case ALREADY_FETCHED: return "ALREADY FETCHED";
			default: return "UNKNOWN";
		}
	}

	@Override
	public void run() {
		// Runs on the scheduler thread when the fetch timeout expires. If the callback was already
		// used, nothing happens.
		safeCallAndResetFetchCallbackWithStatus(RemoteConfigListener.FetchStatus.TIMEOUT_REACHED);
	}

	public synchronized boolean activateFetched() {
		// Both fields are set together by handleReceivedRemoteConfig, so activation happens at
		// most once per received response.
		if (fetchedCampaigns != null && fetchedRemoteConfig != null) {
			Log.d("Previously fetched remote config will get activated.");
			// Copy config data
			activeCampaigns = fetchedCampaigns;
			activeRemoteConfig = fetchedRemoteConfig;
			fetchedCampaigns = null;
			fetchedRemoteConfig = null;
			// Persist the configuration
			SharedPreferences.Editor edit = getPreferences().edit();
			// Stored as JSON strings, which the constructor reads back on the next start.
			edit.putString(RemoteConfigStorage.USER_PREF_REMOTE_CONFIG_ENTRIES, activeRemoteConfig.toString());
			edit.putString(RemoteConfigStorage.USER_PREF_REMOTE_CONFIG_CAMPAIGNS, activeCampaigns.toString());
			edit.apply();
			// Generate automatic campaign participation events
			List<Campaign> campaigns = parseCampaigns(activeCampaigns);
			for (Campaign data : campaigns) {
				Tracker.trackGetRemoteConfig(data.asPropertiesMap());
			}
			return true;
		} else {
			Log.d("'activateFetched' called but no fetched remote config found. Ignoring.'");
			return false;
		}
	}

	public synchronized void fetch(long timeoutMs, RemoteConfigListener callback) {
		if (timer != null) {
			// A new fetch replaces any earlier timer. Any earlier callback is dropped without
			// being called.
			timer.cancel(false);
			timer = null;
		}

		fetchCallback = callback;
		if (alreadyFetchedThisSession) {
			Log.d("A custom remote config callback handler was set, but rc was already fetched this session. Execute immediately");
			// Once data has arrived this session, the callback is posted right away and no timer
			// is started.
			safeCallAndResetFetchCallbackWithStatus(RemoteConfigListener.FetchStatus.ALREADY_FETCHED);
		} else {
			// With a timeout of zero or less, no timer is set and the callback waits for data.
			if (timeoutMs > 0) {
				Log.d("A custom remote config callback handler callback was set, with timeout: " + timeoutMs);
				timer = scheduler.schedule(this, timeoutMs, TimeUnit.MILLISECONDS);
			} else {
				Log.d("A custom remote config callback handler callback was set, with no timeout");
			}
		}
	}

	public synchronized void forceReset(Boolean clearLocalDefaults) {
		// Wipe received rc/campaigns data
		SharedPreferences pref = getPreferences();
		SharedPreferences.Editor edit = pref.edit();
		// Clears every key in this preferences file, so stored entries and campaigns are both
		// removed.
		edit.clear();
		edit.apply();

		// Clear memory
		if (clearLocalDefaults) {
			localDefaultRemoteConfig = null;
		}
		fetchedCampaigns = null;
		fetchedRemoteConfig = null;
		activeRemoteConfig = null;
		activeCampaigns = null;

		// Reset fetch
		fetchCallback = null;
		// The next fetch waits for new data instead of reporting ALREADY_FETCHED.
		alreadyFetchedThisSession = false;
		if (timer != null) {
			timer.cancel(false);
			timer = null;
		}
	}

	@NonNull
	public synchronized Map<String, RemoteConfigValue> getAllValuesWithPrefix(String keyPrefix) {
		Map<String, RemoteConfigValue> map = new HashMap<>();

		// Copy local defaults
		if (localDefaultRemoteConfig != null) {
			Iterator<String> keys = localDefaultRemoteConfig.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				String value = localDefaultRemoteConfig.optString(key, null);
				// Keys that don't match the prefix and values that come back null are skipped.
				// Values are stored as strings.
				if (key.startsWith(keyPrefix) && value != null) {
					map.put(key, new RemoteConfigValueSimple(value));
				}
			}
		}

		// Copy rc values
		if (activeRemoteConfig != null) {
			// Copied after the defaults, so a remote value replaces a default with the same key.
			Iterator<String> keys = activeRemoteConfig.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				String value = activeRemoteConfig.optString(key, null);
				if (key.startsWith(keyPrefix) && value != null) {
					map.put(key, new RemoteConfigValueSimple(value));
				}
			}
		}

		return map;
	}

	/**
	 * Look up a local default setting (not the server set one)
	 * @param key Key to look up
	 * @return An object with the value found (can be null)
	 */
	public synchronized Object getLocalDefaultValue(String key) {
		return (localDefaultRemoteConfig != null ? localDefaultRemoteConfig.opt(key) : null);
	}

	/**
	 * Consume the remote configuration part of a response. The received data is kept as fetched
	 * and activated right away, unless a fetch callback is waiting for it.
	 * @param response The json data to be consumed
	 */
	public void handleReceivedRemoteConfig(JSONObject response) {
		if (response == null) {
			Log.d("Configuration did not contain a remote config. Won't touch remote config code");
			return;
		}

		// Restructure config data
		JSONArray campaignData = response.optJSONArray("campaigns");
		// Parsed outside the lock. Only the state changes below need it.
		JSONObject remoteConfig = response.optJSONObject("entries");
		if (campaignData == null) {
			Log.d("Received remote config with no active campaigns");
			campaignData = new JSONArray(); // Only bookkeep
		} else {
			Log.d("Received remote config with active campaigns: " + campaignData.toString());
		}
		if (remoteConfig == null) {
			// Missing entries in the payload is illegal
			Log.d("Received remote config with no payload. Illegal. Will reset");
			// An empty object still activates, and then every lookup falls back to local defaults.
			remoteConfig = new JSONObject();
		}
		Log.d("Received remote config: " + remoteConfig.toString());

		synchronized (this)
		{
			// Inhibit future calls to RC to be explicit
			alreadyFetchedThisSession = true;

			// Push to memory
			fetchedCampaigns = campaignData;
			fetchedRemoteConfig = remoteConfig;

			// Activate right away, or after a user defined callback
			if (fetchCallback != null) {
				safeCallAndResetFetchCallbackWithStatus(RemoteConfigListener.FetchStatus.SUCCESS);
			} else {
				activateFetched();
			}
		}
	}

	public synchronized void resetFetchCycle() {
		// Lets the next fetch wait for a fresh response.
		alreadyFetchedThisSession = false;
		fetchCallback = null;
		if (timer != null) {
			timer.cancel(false);
			timer = null;
		}
	}

	public synchronized Object resolveRequest(String key) {
		// First look up activated fetched remote config
		if (activeRemoteConfig != null) {
			Object value = activeRemoteConfig.opt(key);
			if (value != null) {
				return value;
			}
		}

		// Then look in local defaults
		return getLocalDefaultValue(key);
	}

	public synchronized void setLocalDefaults(JSONObject localDefaults) {
		localDefaultRemoteConfig = localDefaults;
	}
}
