package jp.co.cyberagent.base.api;

import jp.co.cyberagent.base.async.Filter;

import okhttp3.Response;

/**
 * Maps a parsed success body, together with the response it came in, to another value.
 */
public abstract class ApiFilter<TSuccess, TOut> {

    public abstract TOut filter(Response response, TSuccess result);

    Filter<TSuccess, TOut> create(final Response response) {
        return new Filter<TSuccess, TOut>() {
            @Override
            public TOut filter(TSuccess result) {
                return ApiFilter.this.filter(response, result);
            }
        };
    }
}
