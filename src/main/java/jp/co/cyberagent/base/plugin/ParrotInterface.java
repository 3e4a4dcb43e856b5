package jp.co.cyberagent.base.plugin;

/**
 * The role of the plugin that holds the Parrot device and application ids.
 */
public interface ParrotInterface {
    String getDeviceId();

    String getAppId();
}
