package jp.co.cyberagent.base;

/**
 * Thrown when a plugin is asked for that Base does not hold.
 */
public class PluginException extends RuntimeException {
    public PluginException() {
        super();
    }
}
