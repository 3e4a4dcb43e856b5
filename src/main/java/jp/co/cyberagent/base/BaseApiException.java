/*
 * Builds the shared ApiException from a status code and a message, with or without a cause, always
 * passing null as its second argument.
 */
package jp.co.cyberagent.base;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.api.ApiException;

public class BaseApiException extends ApiException {

    public BaseApiException(int statusCode, @NonNull String message) {
        super(statusCode, null, message);
    }

    public BaseApiException(int statusCode, @NonNull String message, @NonNull Throwable cause) {
        super(statusCode, null, message, cause);
    }
}
