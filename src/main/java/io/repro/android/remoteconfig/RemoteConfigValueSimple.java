package io.repro.android.remoteconfig;

/**
 * A remote config value that wraps the object found for its key (null when none was found).
 */
public class RemoteConfigValueSimple implements RemoteConfigValue {

	private final Object mValue;

	public RemoteConfigValueSimple(Object value) {
		mValue = value;
	}

	@Override
	public String asString() {
		return mValue == null ? null : mValue.toString();
	}
}
