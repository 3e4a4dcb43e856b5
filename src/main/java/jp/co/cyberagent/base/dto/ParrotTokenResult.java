package jp.co.cyberagent.base.dto;

/**
 * The outcome of a user token check.
 */
public class ParrotTokenResult extends Loggable {
    public final boolean isValid;

    public ParrotTokenResult(boolean isValid) {
        this.isValid = isValid;
    }
}
