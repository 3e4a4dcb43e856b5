package jp.co.cyberagent.base.dto;

/**
 * A response body that can tell whether it holds what its callers need.
 */
public interface Validatable {
    boolean isValid();
}
