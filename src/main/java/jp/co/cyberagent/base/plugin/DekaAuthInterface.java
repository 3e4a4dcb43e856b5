package jp.co.cyberagent.base.plugin;

/**
 * The role of an app's plugin that knows the logged-in user id.
 */
public interface DekaAuthInterface {
    String getLoginUserId();
}
