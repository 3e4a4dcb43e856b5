/*
 * Exposes the Base SDK to callers in another language environment through static methods. The
 * covered plugins are Parrot (user tokens, migrations, device connect, billing), Mine (action
 * logs) and Notifier (local notifications). Most asynchronous methods take a callbackId and a
 * Callback, start one SDK request, and answer with callback.onResult(callbackId, resultJson,
 * errorJson), where either string may be null; results go through JsonUtil, and errors are
 * reshaped into BridgeException or PurchaseException JSON by the private toJson overloads.
 * setContext must run before init and before cancelling notifications, because both read sContext.
 * A purchase-activity setter must supply sActivity before purchase, purchaseGame or consumeGame,
 * which refuse to run without a live activity.
 */
package jp.co.cyberagent.base.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.base.ActionLogBuilder;
import jp.co.cyberagent.base.Base;
import jp.co.cyberagent.base.Mine;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.bridge.dto.BridgeException;
import jp.co.cyberagent.base.bridge.dto.PurchaseException;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectAddResponse;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectApplyResponse;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectCreateResponse;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotProduct;
import jp.co.cyberagent.base.dto.ParrotPurchaseDataSignature;
import jp.co.cyberagent.base.dto.ParrotPurchaseRecovery;
import jp.co.cyberagent.base.dto.ParrotSwitchConnectApplyResponse;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.notification.Notifier;
import jp.co.cyberagent.base.parrot.Parrot;
import jp.co.cyberagent.base.util.JsonUtil;

import org.json.JSONException;

/**
 * Base.SDKの機能を各言語環境で利用するためのAPICallBackクラス
 */
public class Bridge {

    /**
     * Application-wide context stored by setContext; read by init when building Base and by the
     * notification cancel methods, and null until setContext has been called.
     */
    private static Context sContext;

    /**
     * Activity that purchase flows start from and whose main looper receives their callbacks;
     * written by the two purchase-activity setters and reset to null by clearPurchaseActivity.
     */
    private static Activity sActivity;


    /**
     * Returns null instead of touching Parrot before Base is set up, so callers can poll it before
     * init has finished.
     */
    public static String getDeviceId() {
        return (Base.isSetup()) ? Parrot.to().getDeviceId() : null;
    }

    /**
     * Unlike the neighbouring getters, this one has no Base.isSetup() guard and calls Parrot
     * directly.
     */
    public static boolean deviceTokenExists() {
        return Parrot.to().isDeviceRegistered();
    }

    public static String getAdvertisingId() {
        return (Base.isSetup()) ? Base.to().getAdvertisingId() : null;
    }

    public static String getUserToken() {
        return (Base.isSetup()) ? Parrot.to().getUserToken() : null;
    }

    /**
     * Short-circuits to false before setup, so an uninitialised SDK reports tracking as disabled.
     */
    public static boolean isAdTrackingEnabled() {
        return Base.isSetup() && Base.to().isAdTrackingEnabled();
    }

    /**
     * Sends one action log through Mine; contents is a JSON object string and pageIds a
     * pipe-separated list. Only the error side is reported; the result argument is always null.
     */
    public static void addActionLog(final int callbackId, String actionType, String version, String userId,
                                    final boolean activeUser, String[] pageCategories, final int seqId,
                                    String pageIds, String contents, final Callback callback) {

        // The empty anonymous subclass keeps the generic type HashMap<String, String> at runtime
        // so JsonUtil can target it; taking getClass() of a plain HashMap would lose the type
        // arguments.
        Type type = new HashMap<String, String>() {
        }.getClass().getGenericSuperclass();
        Map<String, Object> contentsMap = null;
        // A parse failure is swallowed on purpose; together with the null check below, invalid or
        // absent contents still send the log with an empty contents map.
        try {
            contentsMap = JsonUtil.toObject(contents, type);
        } catch (IOException e) {
            // 何もしない
        }
        if (contentsMap == null) {
            contentsMap = new HashMap<String, Object>();
        }
        ActionLogBuilder actionLogBuilder = Mine.to().addActionLog();
        actionLogBuilder.actionType(actionType).version(version).serviceUserId(userId)
                .contents(contentsMap).activeUser(activeUser);
        if (pageCategories != null) {
            // Copies the array into an ArrayList, because Arrays.asList only gives a fixed-size
            // view over the caller's array.
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(pageCategories));
            actionLogBuilder.pageCategories(list);
        }
        if (!TextUtils.isEmpty(pageIds)) {
            // TextUtils.split takes a regular expression, so the pipe is escaped; for example
            // "top|detail" yields two ids, and pageId is called for "top" and then for "detail".
            String[] ids = TextUtils.split(pageIds, "\\|");
            if (ids != null && ids.length > 0) {
                for (String id : ids) {
                    actionLogBuilder.pageId(id);
                }
            }
        }
        // The Boolean result of the request is ignored; only a non-null ApiException reaches the
        // caller, as error JSON.
        actionLogBuilder.build().request().done(new jp.co.cyberagent.base.Callback<Boolean, ApiException>() {
            @Override
            public void onResult(Boolean result, ApiException e) {
                callback.onResult(callbackId, null, toJson(e));
            }
        });
    }

    /**
     * Idempotent: when Base is already set up it reports success at once, so later calls with
     * other app ids or another dev flag change nothing. sContext must already be set by
     * setContext.
     */
    public static void init(final int callbackId, String parrotAppId, String mineAppId, final int dev, final Callback callback) {
        if (Base.isSetup()) {
            callback.onResult(callbackId, null, null);
            return;
        }

        // Any non-zero dev value selects STAGING and turns debug on; only 0 selects PRODUCT with
        // debug off.
        Base.Environment environment = (dev != 0) ? Base.Environment.STAGING : Base.Environment.PRODUCT;

        //プロダクト版は開発環境での使用ではないのでデバッグはFALSE、それ以外はTRUE
        Base.with(sContext)
                .plugin(Parrot.create(parrotAppId, true, true))
                .plugin(Mine.create(mineAppId))
                .plugin(Notifier.create())
                .setEnvironment(environment)
                .setDebug((dev != 0))
                .create(new jp.co.cyberagent.base.Callback<Void, AsyncException>() {
                    @Override
                    public void onResult(Void result, AsyncException e) {
                        callback.onResult(callbackId, null, toJson(e));
                    }
                });
    }

    /**
     * The new token result is wrapped by UserFilter, so the caller receives a JSON object of the
     * form {"user": ...} or null.
     */
    public static void resetUserToken(final int callbackId, final Callback callback) {
        Parrot.to().resetUserToken()
                .then(createUserFilter())
                .done(new jp.co.cyberagent.base.Callback<HashMap, ApiException>() {
                    @Override
                    public void onResult(HashMap result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * force is passed through to Parrot unchanged as a string; the reply is wrapped under "user"
     * like the other token calls.
     */
    public static void createUserToken(final int callbackId, String force, final Callback callback) {
        Parrot.to().createUserToken(force)
                .then(createUserFilter())
                .done(new jp.co.cyberagent.base.Callback<HashMap, ApiException>() {
                    @Override
                    public void onResult(HashMap result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Clears only the in-memory token and does nothing before setup, so it is safe to call at any
     * point of the lifecycle.
     */
    public static void purgeUserToken() {
        if (Base.isSetup()) {
            Parrot.to().purgeUserTokenFromMemory();
        }
    }

    /**
     * Keeps getApplicationContext() rather than the given context, so the static field holds the
     * app-wide context instead of a possibly short-lived activity.
     */
    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Unlike the apply calls, the migration response is serialized directly, without the "user"
     * wrapper.
     */
    public static void createUserMigration(final int callbackId, final Callback callback) {
        Parrot.to().createMigration()
                .done(new jp.co.cyberagent.base.Callback<ParrotMigrationCreateResponse, ApiException>() {
                    @Override
                    public void onResult(ParrotMigrationCreateResponse result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * The applied migration's result is wrapped as {"user": ...} by UserFilter.
     */
    public static void applyUserMigration(final int callbackId, String key, final Callback callback) {
        Parrot.to().applyMigration(key)
                .then(createUserFilter())
                .done(new jp.co.cyberagent.base.Callback<HashMap, ApiException>() {
                    @Override
                    public void onResult(HashMap result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    public static void initPurchase() {

    }

    /**
     * Stores the activity before starting setup, so purchase calls made later use it; the Boolean
     * setup result is serialized as the result JSON.
     */
    public static void setPurchaseActivity(final int callbackId, Activity activity, String purchaseKey, final Callback callback) {
        sActivity = activity;
        Parrot.to().setup(activity, purchaseKey)
                .done(new jp.co.cyberagent.base.Callback<Boolean, ApiException>() {
                    @Override
                    public void onResult(Boolean result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * destroy runs inside try so the finally block clears sActivity even if destroy throws;
     * afterwards purchase calls report "purchase activity is invalid." instead of using a stale
     * activity.
     */
    public static void clearPurchaseActivity() {
        try {
            Parrot.to().destroy();
        } finally {
            sActivity = null;
        }
    }

    /**
     * A successful reply whose token is not valid is turned into an error, so the caller only has
     * to check the error string.
     */
    public static void checkUserToken(final int callbackId, final Callback callback) {
        Parrot.to().checkUserToken()
                .done(new jp.co.cyberagent.base.Callback<ParrotTokenResult, ApiException>() {
                    @Override
                    public void onResult(ParrotTokenResult result, ApiException e) {
                        if (e == null && !result.isValid) {
                            // Through toJson(Exception) this becomes code 408 and message
                            // "api.expired", since the code is not "io.exception"; the result
                            // string is always null either way.
                            e = new ApiException(408, "api.expired", "localhost");
                        }
                        callback.onResult(callbackId, null, toJson(e));
                    }
                });
    }

    /**
     * Ameba migration apply; the result is wrapped under "user" like the other apply calls.
     */
    public static void applyAmebaMigration(final int callbackId, String code, final Callback callback) {
        Parrot.to().applyAmebaMigration(code)
                .then(createUserFilter())
                .done(new jp.co.cyberagent.base.Callback<HashMap, ApiException>() {
                    @Override
                    public void onResult(HashMap result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Only success or failure is reported; the Void result is never serialized.
     */
    public static void createAmebaMigration(final int callbackId, String text, boolean cancel, final Callback callback) {
        Parrot.to().createAmebaMigration(text, cancel)
                .done(new jp.co.cyberagent.base.Callback<Void, ApiException>() {
                    @Override
                    public void onResult(Void result, ApiException e) {
                        callback.onResult(callbackId, null, toJson(e));
                    }
                });
    }

    /**
     * The user id reply is wrapped as {"user": ...} by UserFilter.
     */
    public static void getUserId(final int callbackId, final Callback callback) {
        Parrot.to().getUserId()
                .then(createUserFilter())
                .done(new jp.co.cyberagent.base.Callback<HashMap, ApiException>() {
                    @Override
                    public void onResult(HashMap result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Errors here are AsyncException, which toJson(Exception) reduces to a message only, with no
     * domain or code.
     */
    public static void updateDevice(final int callbackId, final Callback callback) {
        Parrot.to().updateDeviceIfNeeded()
                .done(new jp.co.cyberagent.base.Callback<Void, AsyncException>() {
                    @Override
                    public void onResult(Void result, AsyncException e) {
                        callback.onResult(callbackId, null, toJson(e));
                    }
                });
    }

    /**
     * The Boolean telling whether a registration happened is dropped; the caller only learns about
     * failures.
     */
    public static void registerDevice(final int callbackId, final Callback callback) {
        Parrot.to().registerDeviceIfNeeded()
                .done(new jp.co.cyberagent.base.Callback<Boolean, AsyncException>() {
                    @Override
                    public void onResult(Boolean result, AsyncException e) {
                        callback.onResult(callbackId, null, toJson(e));
                    }
                });
    }

    /**
     * The product list is serialized as one JSON array string.
     */
    public static void getProducts(final int callbackId, final Callback callback) {
        Parrot.to().getProducts()
                .done(new jp.co.cyberagent.base.Callback<List<ParrotProduct>, ApiException>() {
                    @Override
                    public void onResult(List<ParrotProduct> result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Buys a product and then consumes it at once; both steps deliver their callbacks on
     * sActivity's main looper, and the activity must be set and not finishing or the call fails
     * immediately.
     */
    public static void purchase(final int callbackId, final String productId, String developerPayload, final Callback callback) {
        if (sActivity == null || sActivity.isFinishing()) {
            callback.onResult(callbackId, null, toJson(new Exception("purchase activity is invalid.")));
            return;
        }
        // A fresh Handler on the activity's main looper makes the callback run on the UI thread,
        // whatever thread the billing reply arrives on.
        Parrot.to().purchase(sActivity, productId, developerPayload)
                .callbackOn(new Handler(sActivity.getMainLooper()))
                .done(new jp.co.cyberagent.base.Callback<Purchase, ApiException>() {
                    @Override
                    public void onResult(final Purchase result, final ApiException e) {
                        if (e != null) {
                            callback.onResult(callbackId, null, toJson(e));
                            return;
                        }
                        // Consumption starts only after a successful purchase; sActivity is read
                        // again here, so clearing it between the two steps affects this line.
                        Parrot.to().consume(result)
                                .callbackOn(new Handler(sActivity.getMainLooper()))
                                .done(new jp.co.cyberagent.base.Callback<Boolean, ApiException>() {
                                    @Override
                                    public void onResult(Boolean aBoolean, ApiException e) {
                                        // A true consume result gives an empty map, so a non-null
                                        // result string signals success; false or null leaves the
                                        // result null.
                                        HashMap map = null;
                                        if (aBoolean != null && aBoolean) {
                                            map = new HashMap();
                                        }
                                        // On a consume error the two-argument toJson attaches the
                                        // purchase's original JSON, so the caller still has the
                                        // bought item's data.
                                        callback.onResult(callbackId, toJson(map), toJson(e, result));
                                    }
                                });
                    }
                });
    }

    /**
     * Google migration apply; the result is wrapped under "user".
     */
    public static void applyGoogleMigration(final int callbackId, String migrationCode, final Callback callback) {
        Parrot.to().applyGoogleMigration(migrationCode)
                .then(createUserFilter())
                .done(new jp.co.cyberagent.base.Callback<HashMap, ApiException>() {
                    @Override
                    public void onResult(HashMap result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Only the error is reported; the result is always null.
     */
    public static void createGoogleMigration(final int callbackId, String text, boolean cancel, final Callback callback) {
        Parrot.to().createGoogleMigration(text, cancel)
                .done(new jp.co.cyberagent.base.Callback<Void, ApiException>() {
                    @Override
                    public void onResult(Void result, ApiException e) {
                        callback.onResult(callbackId, null, toJson(e));
                    }
                });
    }

    /**
     * The add response is serialized as is, without the "user" wrapper.
     */
    public static void addDeviceConnect(final int callbackId, final Callback callback) {
        Parrot.to().addDeviceConnect()
                .done(new jp.co.cyberagent.base.Callback<ParrotDeviceConnectAddResponse, ApiException>() {
                    @Override
                    public void onResult(ParrotDeviceConnectAddResponse result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Token and user id are passed straight to Parrot; the apply response becomes the result JSON.
     */
    public static void applyDeviceConnect(final int callbackId, String token, String userId, final Callback callback) {
        Parrot.to().applyDeviceConnect(token, userId)
                .done(new jp.co.cyberagent.base.Callback<ParrotDeviceConnectApplyResponse, ApiException>() {
                    @Override
                    public void onResult(ParrotDeviceConnectApplyResponse result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    public static void createDeviceConnect(final int callbackId, String token, String userId, final Callback callback) {
        Parrot.to().createDeviceConnect(token, userId)
                .done(new jp.co.cyberagent.base.Callback<ParrotDeviceConnectCreateResponse, ApiException>() {
                    @Override
                    public void onResult(ParrotDeviceConnectCreateResponse result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * The result is Void, so toJson(result) is always null and only the error string carries
     * information.
     */
    public static void checkDeviceConnect(final int callbackId, final Callback callback) {
        Parrot.to().checkDeviceConnect()
                .done(new jp.co.cyberagent.base.Callback<Void, ApiException>() {
                    @Override
                    public void onResult(Void result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    public static void removeDeviceConnect(final int callbackId, final Callback callback) {
        Parrot.to().removeDeviceConnect()
                .done(new jp.co.cyberagent.base.Callback<Void, ApiException>() {
                    @Override
                    public void onResult(Void result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * tickTime is milliseconds since the epoch, converted to a Date; on API 26 or higher the
     * notification goes to Notifier.CHANNEL_ID, and on lower levels the channel is null.
     */
    public static void registerLocalNotification(final int callbackId, Context context, int id, long tickTime, String title, String text, int resId, Activity act, final Callback callback) {
        jp.co.cyberagent.base.Callback<Integer, ApiException> innerCallback = new jp.co.cyberagent.base.Callback<Integer, ApiException>() {
            @Override
            public void onResult(Integer integer, ApiException e) {
                callback.onResult(callbackId, toJson(integer), toJson(e));
            }
        };
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = Notifier.CHANNEL_ID;
        }
        Notifier.to().sendNotification(context, id, new Date(tickTime), title, text, resId, act, channelId, innerCallback);
    }

    /**
     * Same as the shorter overload, but it also forwards the default-sound, LED and importance
     * flags to Notifier.
     */
    public static void registerLocalNotification(final int callbackId, Context context, int id, long tickTime, String title, String text, int resId, Activity act, boolean isDefaultSound, boolean isLed, boolean isImportant, final Callback callback) {
        jp.co.cyberagent.base.Callback<Integer, ApiException> innerCallback = new jp.co.cyberagent.base.Callback<Integer, ApiException>() {
            @Override
            public void onResult(Integer integer, ApiException e) {
                callback.onResult(callbackId, toJson(integer), toJson(e));
            }
        };
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = Notifier.CHANNEL_ID;
        }
        Notifier.to().sendNotification(context, id, new Date(tickTime), title, text, resId, act, isDefaultSound, isLed, isImportant, channelId, innerCallback);
    }

    /**
     * Google Play migration apply; the result is wrapped under "user".
     */
    public static void applyGooglePlayMigration(final int callbackId, String code, final Callback callback) {
        Parrot.to().applyGooglePlayMigration(code)
                .then(createUserFilter())
                .done(new jp.co.cyberagent.base.Callback<HashMap, ApiException>() {
                    @Override
                    public void onResult(HashMap result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    public static void createGooglePlayMigration(final int callbackId, String text, boolean cancel, final Callback callback) {
        Parrot.to().createGooglePlayMigration(text, cancel)
                .done(new jp.co.cyberagent.base.Callback<Void, ApiException>() {
                    @Override
                    public void onResult(Void result, ApiException e) {
                        callback.onResult(callbackId, null, toJson(e));
                    }
                });
    }

    /**
     * Applies an account migration for the given user id and key; the result is wrapped under
     * "user".
     */
    public static void applyAccountMigration(final int callbackId, String userId, String migrationKey, final Callback callback) {
        Parrot.to().applyAccountMigration(userId, migrationKey)
                .then(createUserFilter())
                .done(new jp.co.cyberagent.base.Callback<HashMap, ApiException>() {
                    @Override
                    public void onResult(HashMap result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * The result is Void, so only the error side can be non-null.
     */
    public static void createAccountMigration(final int callbackId, String token, String migrationKey, final Callback callback) {
        Parrot.to().createAccountMigration(token, migrationKey)
                .done(new jp.co.cyberagent.base.Callback<Void, ApiException>() {
                    @Override
                    public void onResult(Void result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Cancels both the pending scheduled delivery, which needs sContext, and any copy already
     * shown for the same id.
     */
    public static void cancelLocalNotification(int id) {
        Notifier.to().cancelSendingNotification(sContext, id);
        Notifier.to().cancelShownNotification(id);
    }

    /**
     * A null array is ignored; each id gets the same two cancellations as cancelLocalNotification.
     */
    public static void cancelLocalNotifications(int[] ids) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                Notifier.to().cancelSendingNotification(sContext, ids[i]);
                Notifier.to().cancelShownNotification(ids[i]);
            }
        }
    }

    /**
     * The String result from Notifier is passed through raw, not JSON-encoded, unlike the results
     * of other methods.
     */
    public static void createNotificationChannel(final int callbackId, @NonNull String channelName, int importance, @NonNull String description, boolean isShowBadge, boolean isVibration, boolean isLed, final Callback callback) {
        jp.co.cyberagent.base.Callback<String, ApiException> innerCallback = new jp.co.cyberagent.base.Callback<String, ApiException>() {
            @Override
            public void onResult(String string, ApiException e) {
                callback.onResult(callbackId, string, toJson(e));
            }
        };
        Notifier.to().createNotificationChannel(channelName, importance, description, isShowBadge, isVibration, isLed, innerCallback);
    }

    /**
     * Same flow as getProducts but for game products; the list becomes a JSON array.
     */
    public static void getGameProducts(final int callbackId, final Callback callback) {
        Parrot.to().getGameProducts()
                .done(new jp.co.cyberagent.base.Callback<List<ParrotProduct>, ApiException>() {
                    @Override
                    public void onResult(List<ParrotProduct> result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    public static void initGamePurchase() {

    }

    /**
     * Shares sActivity with the non-game flow, so either setter replaces the activity used by
     * every purchase method; the setup result is a list of ParrotPurchaseRecovery serialized as a
     * JSON array.
     */
    public static void setGamePurchaseActivity(final int callbackId, Activity activity, String purchaseKey, final Callback callback) {
        sActivity = activity;
        Parrot.to().setupGame(activity, purchaseKey)
                .done(new jp.co.cyberagent.base.Callback<List<ParrotPurchaseRecovery>, ApiException>() {
                    @Override
                    public void onResult(List<ParrotPurchaseRecovery> result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Unlike purchase, this does not consume; it returns the purchase data and signature, and
     * consumption is left to consumeGame.
     */
    public static void purchaseGame(final int callbackId, final String sku, String data, final Callback callback) {
        if (sActivity == null || sActivity.isFinishing()) {
            callback.onResult(callbackId, null, toJson(new Exception("purchase activity is invalid.")));
            return;
        }
        Parrot.to().purchaseGame(sActivity, sku, data)
                .callbackOn(new Handler(sActivity.getMainLooper()))
                .done(new jp.co.cyberagent.base.Callback<Purchase, ApiException>() {
                    @Override
                    public void onResult(Purchase result, ApiException e) {
                        if (e != null) {
                            callback.onResult(callbackId, null, toJson(e));
                            return;
                        }
                        // The product is looked up synchronously by sku; if the lookup throws, the
                        // error is reported and no purchase data is returned even though the
                        // purchase succeeded.
                        ParrotProduct product = null;
                        try {
                            product = Parrot.to().getProductById(sku);
                        } catch (ApiException ex) {
                            callback.onResult(callbackId, null, toJson(ex));
                            return;
                        }
                        // Combines the billing purchase with its product into the SDK's
                        // serializable Purchase wrapper.
                        jp.co.cyberagent.base.parrot.util.Purchase purchase = new jp.co.cyberagent.base.parrot.util.Purchase(result, product);
                        ParrotPurchaseDataSignature pds = new ParrotPurchaseDataSignature();
                        // purchaseData holds the wrapper's JSON, the same form consumeGame later
                        // parses back; this path always reports a null error string.
                        pds.purchaseData = toJson(purchase);
                        pds.signature = purchase.getSignature();
                        callback.onResult(callbackId, toJson(pds), null);
                    }
                });
    }

    /**
     * Reverses purchaseGame's output: the purchaseData JSON is parsed into the wrapper, converted
     * into a billing Purchase, and then consumed.
     */
    public static void consumeGame(final int callbackId, String serializedPurchase, final Callback callback) {
        if (sActivity == null || sActivity.isFinishing()) {
            callback.onResult(callbackId, null, toJson(new Exception("purchase activity is invalid.")));
            return;
        }
        jp.co.cyberagent.base.parrot.util.Purchase purchase = null;
        Purchase billingPurchase = null;
        try {
            // A malformed string becomes an IOException, which is reported as an error carrying
            // only its message.
            purchase = JsonUtil.toObject(serializedPurchase, jp.co.cyberagent.base.parrot.util.Purchase.class);
        } catch (IOException e) {
            callback.onResult(callbackId, null, toJson(e));
            return;
        }
        try {
            // A JSONException from the conversion is also reported and stops the call before any
            // consume request.
            billingPurchase = purchase.toBillingPurchase();
        } catch (JSONException e) {
            callback.onResult(callbackId, null, toJson(e));
            return;
        }
        Parrot.to().consumeGame(billingPurchase)
                .callbackOn(new Handler(sActivity.getMainLooper()))
                .done(new jp.co.cyberagent.base.Callback<Boolean, ApiException>() {
                    @Override
                    public void onResult(Boolean result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Delegates to clearPurchaseActivity, so game and non-game flows release the same sActivity.
     */
    public static void clearGamePurchaseActivity() {
        Bridge.clearPurchaseActivity();
    }

    /**
     * Overload with an explicit channel id plus group and visibility settings; the channel string
     * comes back raw, as in the shorter overload.
     */
    public static void createNotificationChannel(final int callbackId, @NonNull String channelId, @NonNull String name, int importance, boolean byPassDnd, String description, String groupId, String groupName, int visibility, boolean isShowBadge, boolean isVibration, boolean isLed, final Callback callback) {
        jp.co.cyberagent.base.Callback<String, ApiException> innerCallback = new jp.co.cyberagent.base.Callback<String, ApiException>() {
            @Override
            public void onResult(String string, ApiException e) {
                callback.onResult(callbackId, string, toJson(e));
            }
        };
        Notifier.to().createNotificationChannel(channelId, name, importance, byPassDnd, description, groupId, groupName, visibility, isShowBadge, isVibration, isLed, innerCallback);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void registerLocalNotification(final int callbackId, Context context, final int id, final long timeMillis, final String title, final String text, final int iconResId, Activity activity, boolean isDefaultSound, boolean isLed, boolean isImportant, final String channelId, final Callback callback) {
        final jp.co.cyberagent.base.Callback<Integer, ApiException> innerCallback = new jp.co.cyberagent.base.Callback<Integer, ApiException>() {
            @Override
            public void onResult(Integer integer, ApiException e) {
                callback.onResult(callbackId, toJson(integer), toJson(e));
            }
        };
        Notifier.to().sendNotification(context, id, new Date(timeMillis), title, text, iconResId, activity, isDefaultSound, isLed, isImportant, channelId, innerCallback);
    }

    /**
     * Same as the three-argument purchaseGame, except that forPostback is passed to Parrot along
     * with the developer payload.
     */
    public static void purchaseGame(final int callbackId, final String sku, String developerPayload, final String forPostback, final Callback callback) {
        if (sActivity == null || sActivity.isFinishing()) {
            callback.onResult(callbackId, null, toJson(new Exception("purchase activity is invalid.")));
            return;
        }
        Parrot.to().purchaseGame(sActivity, sku, developerPayload, forPostback)
                .callbackOn(new Handler(sActivity.getMainLooper()))
                .done(new jp.co.cyberagent.base.Callback<Purchase, ApiException>() {
                    @Override
                    public void onResult(Purchase result, ApiException e) {
                        if (e != null) {
                            callback.onResult(callbackId, null, toJson(e));
                            return;
                        }
                        ParrotProduct product = null;
                        try {
                            product = Parrot.to().getProductById(sku);
                        } catch (ApiException ex) {
                            callback.onResult(callbackId, null, toJson(ex));
                            return;
                        }
                        jp.co.cyberagent.base.parrot.util.Purchase purchase = new jp.co.cyberagent.base.parrot.util.Purchase(result, product);
                        ParrotPurchaseDataSignature pds = new ParrotPurchaseDataSignature();
                        pds.purchaseData = toJson(purchase);
                        pds.signature = purchase.getSignature();
                        callback.onResult(callbackId, toJson(pds), null);
                    }
                });
    }

    /**
     * Only the error is reported; the result string is always null.
     */
    public static void removeGooglePlayMigration(final int callbackId, String token, boolean cancel, final Callback callback) {
        Parrot.to().removeGooglePlayMigration(token, cancel)
                .done(new jp.co.cyberagent.base.Callback<Void, ApiException>() {
                    @Override
                    public void onResult(Void result, ApiException e) {
                        callback.onResult(callbackId, null, toJson(e));
                    }
                });
    }

    /**
     * Checks a Google Play migration; only the error is reported.
     */
    public static void checkGooglePlayMigration(final int callbackId, String text, final Callback callback) {
        Parrot.to().checkGooglePlayMigration(text)
                .done(new jp.co.cyberagent.base.Callback<Void, ApiException>() {
                    @Override
                    public void onResult(Void result, ApiException e) {
                        callback.onResult(callbackId, null, toJson(e));
                    }
                });
    }

    /**
     * The switch response is serialized as the result JSON.
     */
    public static void switchDeviceConnect(final int callbackId, final Callback callback) {
        Parrot.to().switchDeviceConnect()
                .done(new jp.co.cyberagent.base.Callback<ParrotSwitchConnectApplyResponse, ApiException>() {
                    @Override
                    public void onResult(ParrotSwitchConnectApplyResponse result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Void result, so only the error string can be non-null.
     */
    public static void checkMigrationKeyDeviceConnect(final int callbackId, final Callback callback) {
        Parrot.to().checkMigrationKeyDeviceConnect()
                .done(new jp.co.cyberagent.base.Callback<Void, ApiException>() {
                    @Override
                    public void onResult(Void result, ApiException e) {
                        callback.onResult(callbackId, toJson(result), toJson(e));
                    }
                });
    }

    /**
     * Null before Base is set up, like the other getters.
     */
    public static String getDeviceConnectKey() {
        return (Base.isSetup()) ? Parrot.to().getDeviceConnectKey() : null;
    }

    /**
     * Does nothing before setup.
     */
    public static void removeDeviceConnectKey() {
        if (Base.isSetup()) {
            Parrot.to().removeDeviceConnectKey();
        }
    }

    /**
     * Null stays null, so "no result" reaches the caller as null rather than as a JSON literal.
     * Exception arguments pick the more specific overload below at compile time.
     */
    private static String toJson(Object object) {
        return (object == null) ? null : JsonUtil.toJson(object);
    }

    /**
     * For an ApiException, domain comes from getDomainId, code from getStatus, and message is the
     * error code, except for "io.exception", where the readable message is used; for example
     * status 408 with code "api.expired" gives code 408 and message "api.expired". Other
     * exceptions fill only the message.
     */
    private static String toJson(Exception e) {
        if (e == null) {
            return null;
        }
        BridgeException be = new BridgeException();
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            be.domain = apiException.getDomainId();
            be.code = apiException.getStatus();
            if ("io.exception".equals(apiException.getCode())) {
                be.message = apiException.getMessage();
            } else {
                be.message = apiException.getCode();
            }
        } else {
            be.message = e.getMessage();
        }
        return JsonUtil.toJson(be);
    }

    /**
     * Builds the same fields as toJson(Exception) and also stores purchase.getOriginalJson(); the
     * only caller is purchase's consume callback, which passes the purchase it consumed.
     */
    private static String toJson(Exception e, Purchase purchase) {
        if (e == null) {
            return null;
        }
        PurchaseException purchaseException = new PurchaseException();
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            purchaseException.domain = apiException.getDomainId();
            purchaseException.code = apiException.getStatus();
            if ("io.exception".equals(apiException.getCode())) {
                purchaseException.message = apiException.getMessage();
            } else {
                purchaseException.message = apiException.getCode();
            }
        } else {
            purchaseException.message = e.getMessage();
        }
        purchaseException.purchaseData = purchase.getOriginalJson();
        return JsonUtil.toJson(purchaseException);
    }


    /**
     * Generic over the input type so one filter fits any then() stage whose result should be
     * wrapped under "user".
     */
    private static <T> Filter<T, HashMap> createUserFilter() {
        return new UserFilter<T>();
    }

    /**
     * Wraps non-null data as {"user": data}; null input gives a null map, so the caller receives a
     * null result string instead of {"user": null}.
     */
    public static class UserFilter<T> implements Filter<T, HashMap> {

        @Override
        public HashMap filter(T data) {
            HashMap map = null;
            if (data != null) {
                map = new HashMap();
                map.put("user", data);
            }
            return map;
        }
    }

}
