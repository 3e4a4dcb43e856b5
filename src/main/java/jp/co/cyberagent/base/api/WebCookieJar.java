/*
 * Lets OkHttp read and write cookies in the Android WebView CookieManager, so HTTP calls and
 * WebViews share one cookie store keyed by URL.
 */
package jp.co.cyberagent.base.api;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class WebCookieJar implements CookieJar {

    private CookieManager cookieManager = CookieManager.getInstance();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        final String urlString = url.toString();

        // getCookie returns one string such as "a=1; b=2" covering all cookies for the URL, or
        // null when there are none. Splitting on ";" gives one entry per cookie.
        String rawCookieString = cookieManager.getCookie(urlString);
        if (rawCookieString == null || rawCookieString.isEmpty()) {
            return Collections.emptyList();
        }

        String[] rawCookieArray = rawCookieString.split(";");
        List<Cookie> cookieList = new ArrayList<Cookie>(rawCookieArray.length);

        for (String cookie : rawCookieArray) {
            // Cookie.parse gives null for an entry without a name and '=', which is left out.
            Cookie parsed = Cookie.parse(url, cookie);
            if (parsed != null) {
                cookieList.add(parsed);
            }
        }

        return cookieList;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        final String urlString = url.toString();
        for (final Cookie cookie : cookies) {
            // Each cookie is stored in its Set-Cookie text form under the URL of the response that
            // set it.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }
}
