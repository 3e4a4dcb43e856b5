/*
 * Runs the two-phase startup of Base. setupPlugins captures the WebView user agent, starts network
 * monitoring, creates each non-null plugin, registers lifecycle callbacks and then schedules
 * startPlugins on the PluginExecutor. startPlugins builds the full user agent, fills in the
 * advertising settings, starts each plugin and reports the combined result through
 * completeInitialize. The second phase extends the raw WebView user agent stored by the first, so
 * setupPlugins must run first, and the scheduling makes sure it does.
 */
package jp.co.cyberagent.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.VersionUtil;

final class BaseInitializer {

    private static final String TAG = "BaseInitializer";

    public static void setupPlugins(Base base, PluginExecutor executor) {
        Context applicationContext = base.getContext();
        initCookieSync(applicationContext);
        // Only the raw WebView agent is stored here; buildUserAgent later extends it and writes
        // the result back into the same field.
        base.mSettings.mUserAgent = loadWebViewUserAgent(applicationContext);
        NetworkAddressHelper.startMonitoring(applicationContext);

        for (Map.Entry<Class<? extends Plugin>, Plugin> entry : base.mPlugins.entrySet()) {
            Plugin plugin = entry.getValue();
            if (plugin != null) {
                plugin.create(applicationContext, base);
            }
        }
        ((Application) applicationContext).registerActivityLifecycleCallbacks(new LifecycleHandler());

        executor.scheduleStart(base);
    }

    private static String loadWebViewUserAgent(Context context) {
        // A throwaway WebView is created only to read its default user agent, then destroyed.
        WebView webView = new WebView(context);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        return userAgent;
    }

    public static void startPlugins(final Base base) {
        final Context context = base.getContext();

        BaseSettings settings = base.mSettings;
        String userAgent = buildUserAgent(base.getContext(), settings);
        settings.mUserAgent = userAgent;
        settings.mAdvertisingId = AdvertisingIdHelper.getAdvertisingId(context);
        // A failed lookup counts as limited tracking, so this flag then becomes false.
        settings.mIsAdTrackingEnabled = !AdvertisingIdHelper.isAdTrackingLimited(context);

        final List tasks = new ArrayList<>();
        for (Map.Entry<Class<? extends Plugin>, Plugin> entry : base.mPlugins.entrySet()) {
            Plugin plugin = entry.getValue();
            if (plugin != null) {
                tasks.add(plugin.start(context, base));
            }
        }

        // Async.all settles once the plugin starts have settled; a non-null error marks the whole
        // initialization as failed, and completeInitialize receives the error or null either way.
        Async.all(tasks).done(new Callback<List<Void>, AsyncException>() {
            @Override
            public void onResult(List<Void> result, AsyncException error) {
                if (error != null) {
                    BLog.e(TAG, "Base initialization failed with exception: %s", error);
                } else {
                    BLog.d(TAG, "Base initialization succeeded: %s", base);
                }
                base.completeInitialize(error);
            }
        });
    }

    public static void stopNetworkMonitor() {
        NetworkAddressHelper.stopMonitoring();
    }

    private static void initCookieSync(Context context) {
        // CookieSyncManager is set up only on releases before Lollipop.
        if (VersionUtil.isLollipopOrLater()) return;
        CookieSyncManager.createInstance(context);
    }

    private static String buildUserAgent(Context applicationContext, BaseSettings settings) {
        StringBuilder builder = new StringBuilder(300);
        builder.append(settings.mUserAgent);
        if (!TextUtils.isEmpty(settings.mAppUserAgent)) {
            builder.append(' ').append(settings.mAppUserAgent);
        }
        String appId = settings.getParrotAppId();
        String versionName = VersionUtil.getAppVersionName(applicationContext);

        // Example: with app user agent "MyApp/2", appId "abc" and version "1.2", the WebView agent
        // is followed by " MyApp/2 CaBase/1.0 (" and the result ends with ";abc;1.2)".
        builder.append(" CaBase/1.0 (")
            .append("")
            .append(';')
            .append(appId == null ? "" : appId)
            .append(';')
            .append(versionName == null ? "" : versionName)
            .append(')');
        return builder.toString();
    }

    private BaseInitializer() {
    }
}
