package jp.co.cyberagent.base.api;

import okhttp3.Response;

/**
 * The outcome of a synchronous {@link ApiCall}: the response with the parsed body or the error.
 */
public class ApiResponse<T> {
    public final Response response;
    public final T body;
    public final ApiException exception;

    public ApiResponse(Response response, T body, ApiException exception) {
        this.response = response;
        this.body = body;
        this.exception = exception;
    }
}
