/*
 * Base for API clients. Subclasses supply a base URL and a domain id, build URLs with UrlBuilder
 * and requests with newRequest, and turn them into ApiCalls with newCall. Every ApiCall runs on
 * one OkHttpClient shared by all subclasses and comes with the shared Gson-backed parser already
 * set. The client keeps cookies through WebCookieJar, so cookies are shared by all these APIs and
 * the WebView cookie store.
 */
package jp.co.cyberagent.base.api;

import android.net.Uri;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.dto.ApiFailureResponse;
import jp.co.cyberagent.base.util.BLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class BaseApi implements ApiEndpoint {

    private static final String TAG = BaseApi.class.getSimpleName();

    private static final BodyParser GSON_PARSER = new GsonBodyParser();
    /**
     * Built on the first okHttpClient call and reused after that.
     */
    private static OkHttpClient mInstance = null;

    @NonNull
    protected static OkHttpClient okHttpClient() {
        if (mInstance == null) {
            mInstance = new OkHttpClient.Builder()
                    .cookieJar(new WebCookieJar())
                    .build();
        }
        return mInstance;
    }

    protected <TSuccess, TFailure extends ApiFailureResponse>
    ApiCall<TSuccess, TFailure> newCall(@NonNull Request.Builder requestBuilder,
                                        @NonNull Class<TSuccess> classOfT,
                                        @NonNull Class<TFailure> failureClass) {
        Request request = requestBuilder.build();
        BLog.d(TAG, "call new request=%s", request);

        // Each ApiCall is tagged with domainIdentifier, so the ApiExceptions it produces name the
        // API that failed.
        return new ApiCall<>(okHttpClient().newCall(request),
                classOfT,
                failureClass,
                domainIdentifier())
                .setResponseParser(GSON_PARSER);
    }

    protected BaseApi() {
    }

    @NonNull
    protected abstract String domainIdentifier();

    @NonNull
    protected Request.Builder newRequest(@NonNull String url) {
        return new Request.Builder().url(url);
    }

    @NonNull
    protected UrlBuilder newUri(String pathSegment) {
        return new UrlBuilder(baseUrl()).appendPath(pathSegment);
    }

    protected static String toHeaderValue(String value) {
        // A missing value becomes an empty header value rather than null.
        return (value == null) ? "" : value;
    }

    public static class UrlBuilder {
        private Uri.Builder builder;

        private UrlBuilder(@NonNull String baseUrl) {
            builder = Uri.parse(baseUrl).buildUpon();
        }

        @NonNull
        public UrlBuilder appendPath(String pathSegment) {
            if (pathSegment != null) {
                // The segment is appended as already encoded, so newUri("v1/users") adds two path
                // segments. A null segment adds nothing.
                builder = builder.appendEncodedPath(pathSegment);
            }
            return this;
        }

        @NonNull
        public UrlBuilder appendQuery(@NonNull String key, String value) {
            // A null value drops the parameter, so appendQuery("page", null) leaves the URL
            // unchanged, while an empty string adds page=.
            if (value != null) {
                builder = builder.appendQueryParameter(key, value);
            }
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return builder.toString();
        }
    }
}
