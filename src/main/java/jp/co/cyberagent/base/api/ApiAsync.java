/*
 * Adapts an ApiCall to the Async chain. when() wraps the call, and then() returns a
 * FilteredApiAsync over the same call and an ApiFilter. done() runs the call asynchronously and
 * passes its Either to the callback through the inherited callbackDone.
 */
package jp.co.cyberagent.base.api;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.internal.AbstractAsync;
import jp.co.cyberagent.base.dto.ApiFailureResponse;

import okhttp3.Request;
import okhttp3.Response;

/**
 * An {@link Async} whose work is an {@link ApiCall}. Each done() sends the request again.
 */
public class ApiAsync<T, F extends ApiFailureResponse> extends AbstractAsync<T, ApiException> {

    private final ApiCall<T, F> call;

    /**
     * This constructor is private, so instances come only from when().
     */
    private ApiAsync(ApiCall<T, F> call) {
        this.call = call;
    }

    @NonNull
    public static <T, F extends ApiFailureResponse> ApiAsync<T, F> when(@NonNull ApiCall<T, F> call) {
        return new ApiAsync<>(call);
    }

    @NonNull
    public <TOut> Async<TOut, ApiException> then(@NonNull ApiFilter<T, TOut> filter) {
        // The new Async is built from the raw call and the filter, because an ApiFilter needs the
        // Response as well as the parsed body.
        return new FilteredApiAsync<>(call, filter);
    }

    @Override
    public void done(final Callback<T, ApiException> callback) {
        call.executeAsync(new ApiCallback<T>() {
            @Override
            public void onResponse(Request request, Response response, Either<T, ApiException> either) {
                // The request and response are dropped here; only the Either reaches the callback.
                callbackDone(callback, either);
            }
        });
    }
}
