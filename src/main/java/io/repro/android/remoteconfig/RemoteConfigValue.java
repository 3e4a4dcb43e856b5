package io.repro.android.remoteconfig;

/**
 * One remote config value.
 */
public interface RemoteConfigValue {

	/**
	 * @return the value as text, or null when there is no value
	 */
	String asString();
}
