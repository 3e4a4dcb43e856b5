package jp.co.cyberagent.base.plugin;

/**
 * The role of an app's plugin that knows the logged-in Ameba id.
 */
public interface AmebaAuthInterface {
    String getLoginAmebaId();
}
