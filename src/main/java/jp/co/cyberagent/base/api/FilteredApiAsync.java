/*
 * Adapts an ApiCall to AbstractAsync, converting the success value through an ApiFilter before the
 * result reaches the callback.
 */
package jp.co.cyberagent.base.api;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.internal.AbstractAsync;
import jp.co.cyberagent.base.dto.ApiFailureResponse;

import okhttp3.Request;
import okhttp3.Response;

class FilteredApiAsync<TSuccess, TSuccessOut, TFailure extends ApiFailureResponse>
        extends AbstractAsync<TSuccessOut, ApiException> {

    private final ApiFilter<TSuccess, TSuccessOut> filter;
    private final ApiCall<TSuccess, TFailure> call;

    FilteredApiAsync(ApiCall<TSuccess, TFailure> call,
                     ApiFilter<TSuccess, TSuccessOut> filter) {
        this.filter = filter;
        this.call = call;
    }

    @Override
    public void done(final Callback<TSuccessOut, ApiException> callback) {
        call.executeAsync(new ApiCallback<TSuccess>() {
            @Override
            public void onResponse(Request request, Response response, Either<TSuccess, ApiException> either) {
                // filter.create always receives the raw response, which is null when ApiCall
                // reports a failure. Its result is handed to mapRight on the Either before
                // callbackDone.
                callbackDone(callback, either.mapRight(filter.create(response)));
            }
        });
    }
}
