package io.repro.android.remoteconfig;

/**
 * Told, on the main thread, how a {@link RemoteConfig#fetch(long, RemoteConfigListener)} ended.
 */
public interface RemoteConfigListener {

	enum FetchStatus {
		/** Remote values arrived; they become active with {@link RemoteConfig#activateFetched()}. */
		SUCCESS,
		/** Nothing arrived before the timeout. */
		TIMEOUT_REACHED,
		/** Remote values already arrived in this session. */
		ALREADY_FETCHED
	}

	void onCompletion(FetchStatus status);
}
