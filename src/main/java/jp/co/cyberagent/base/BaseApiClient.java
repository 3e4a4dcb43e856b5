package jp.co.cyberagent.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import okhttp3.Request;

import jp.co.cyberagent.base.api.BaseApi;

/**
 * API client base that picks its base URL from the current Base environment.
 */
public abstract class BaseApiClient extends BaseApi {
    protected static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";

    @Override
    @NonNull
    protected Request.Builder newRequest(@NonNull String path) {
        String userAgent = Base.to().mSettings.mUserAgent;
        // A null or empty user agent is not sent. The request then carries only the headers set by
        // super.
        if (TextUtils.isEmpty(userAgent)) {
            return super.newRequest(path);
        }

        return super.newRequest(path).addHeader("User-Agent", userAgent);
    }

    @NonNull
    @Override
    public String baseUrl() {
        return baseUrl(Base.to().getEnvironment());
    }

    @NonNull
    protected abstract String baseUrl(@NonNull Base.Environment env);
}
