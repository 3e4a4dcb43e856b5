package jp.co.cyberagent.base;

import android.net.Uri;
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

    /**
     * System property that points every client at another server: its value (a scheme and host,
     * such as "http://127.0.0.1:8080") replaces those of the environment's URL, and the path stays.
     */
    public static final String SERVER_PROPERTY = "cabase.server";

    @NonNull
    @Override
    public String baseUrl() {
        String url = baseUrl(Base.to().getEnvironment());
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return server + Uri.parse(url).getEncodedPath();
    }

    @NonNull
    protected abstract String baseUrl(@NonNull Base.Environment env);
}
