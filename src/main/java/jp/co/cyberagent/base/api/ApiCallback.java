package jp.co.cyberagent.base.api;

import jp.co.cyberagent.base.async.Either;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives the outcome of an {@link ApiCall}; the response is null when none arrived.
 */
public interface ApiCallback<T> {
    void onResponse(Request request, Response response, Either<T, ApiException> either);
}
