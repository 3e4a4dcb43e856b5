/*
 * Registers this device with a remote service, issues, checks and resets a user token, and runs
 * account, device-connect and several key- or code-based migrations through ParrotDeviceApi,
 * wrapping each call in an Async chain. The device and user token live in static fields, so every
 * instance shares them. onStart loads both through the ParrotPersister fallback chain, then
 * registers or updates the device, so it must run before the token-using calls. Any response
 * carrying a new token or device is saved through the persister before memory is updated. Many
 * operations begin with getFreshUserToken, which validates the stored token with the server and
 * resets it when reported invalid. The device-connect key is kept apart in CabasePreferences and
 * is set or cleared according to responses.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiCallback;
import jp.co.cyberagent.base.api.ApiEndpoint;
import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.api.ApiFilter;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ParrotAccountMigrationApply;
import jp.co.cyberagent.base.dto.ParrotAccountMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotAccountMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationApply;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationCreateToken;
import jp.co.cyberagent.base.dto.ParrotApplicationCheck;
import jp.co.cyberagent.base.dto.ParrotApplicationCreate;
import jp.co.cyberagent.base.dto.ParrotApplicationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotApplicationReset;
import jp.co.cyberagent.base.dto.ParrotApplicationResetResponse;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectAdd;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectAddResponse;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectApply;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectApplyResponse;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectCheck;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectCreate;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectCreateResponse;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectRemove;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectSwitch;
import jp.co.cyberagent.base.dto.ParrotDeviceRegister;
import jp.co.cyberagent.base.dto.ParrotDeviceUpdate;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApply;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationCreateToken;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationApply;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationCheck;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationCreateToken;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationRemove;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationRemoveToken;
import jp.co.cyberagent.base.dto.ParrotLog;
import jp.co.cyberagent.base.dto.ParrotMigrationApply;
import jp.co.cyberagent.base.dto.ParrotMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotMigrationIdPass;
import jp.co.cyberagent.base.dto.ParrotRegisterResponse;
import jp.co.cyberagent.base.dto.ParrotSwitchConnectApplyResponse;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserDevice;
import jp.co.cyberagent.base.dto.ParrotUserId;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApply;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import jp.co.cyberagent.base.dto.ParrotUserTokenValidatable;
import jp.co.cyberagent.base.plugin.ParrotInterface;
import jp.co.cyberagent.base.util.BLog;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Parrot core plugin.
 */
public class ParrotBase extends Plugin implements ParrotInterface {
    private static final String TAG = "ParrotBase";
    /**
     * Static, so a token loaded at start or stored from a create, apply or reset response is
     * shared by every ParrotBase instance in the process. It stays null until one of those paths
     * sets it, and purgeUserTokenFromMemory clears it again.
     */
    private static ParrotUserToken mUserToken;
    /**
     * Static like the token. getDeviceId, isDeviceRegistered and every device-scoped API call read
     * it, and loadUserToken passes it to the old-storage token migration, so it has to be loaded
     * first.
     */
    private static ParrotDevice mDevice;
    /**
     * When true, the loaders first try migrating device and token from the older storage. They do
     * so only while CabasePreferences has not yet recorded that migration as done.
     */
    private final boolean mEnabledOldParrotMigration;
    private final String mAppId;
    /**
     * Advertising id read from Base in onStart; it is sent only in the createUserToken log
     * payload.
     */
    private String mAdId;
    private ParrotDeviceApi mApi;
    private ParrotPersister mPersister;
    /**
     * When true, onStart resolves right after loading stored state and skips the
     * register-or-update device step.
     */
    private boolean mSkipInitialCheckDevice;

    protected ParrotBase(String appId, ParrotPersister persister, boolean enabledOldParrotMigration, boolean skipInitialCheckDevice) {
        mAppId = appId;
        mApi = new ParrotDeviceApi();
        mPersister = persister;
        mEnabledOldParrotMigration = enabledOldParrotMigration;
        // A null persister falls back to file storage keyed by the app id.
        if (persister == null) {
            mPersister = new ParrotFilePersister(appId);
        }
        mSkipInitialCheckDevice = skipInitialCheckDevice;
    }

    @NonNull
    public static ParrotBase create(@NonNull String appId) {
        // The public factories always use the default persister and never skip the initial device
        // check. The package-level overloads below allow a custom persister or skipping that
        // check.
        return create(appId, null, false, false);
    }

    @NonNull
    public static ParrotBase create(@NonNull String appId, boolean enabledOldParrotMigration) {
        return create(appId, null, enabledOldParrotMigration, false);
    }

    /**
     * @return the ParrotBase instance
     */
    @NonNull
    public static ParrotBase to() {
        return Plugin.getPlugin(ParrotBase.class);
    }

    @NonNull
    static ParrotBase create(@NonNull String appId, ParrotPersister persister, boolean enabledOldParrotMigration) {
        return new ParrotBase(appId, persister, enabledOldParrotMigration, false);
    }

    @NonNull
    static ParrotBase create(@NonNull String appId, ParrotPersister persister,
                             boolean enabledOldParrotMigration, boolean skipInitialCheckDevice) {
        return new ParrotBase(appId, persister, enabledOldParrotMigration, skipInitialCheckDevice);
    }

    private ParrotLog createClientLog() {
        ParrotLog payload = new ParrotLog();
        // Every client log built here carries the device network address from
        // NetworkAddressHelper, queried with all AddressType values.
        payload.common.client_ip = NetworkAddressHelper.getAddress(NetworkAddressHelper.AddressType.values());
        return payload;
    }

    private boolean isChangedDeviceInfo(DeviceInfo current) {
        DeviceInfo saved = CabasePreferences.getInstance(getContext()).getDeviceInfo();
        // Reports a change when no info has been saved yet or when the saved info is not the same
        // device. So the very first check after nothing was stored always counts as changed.
        return !(saved != null && saved.isSameDevice(current));
    }

    private <T> Async<T, ApiException> rejectOn(String errorCode, String log) {
        BLog.d(TAG, log);
        // Local precondition failures become a ParrotException with HTTP 401 and the LOCALHOST
        // domain. Only the domain and code tell them apart from a server-side 401.
        return Async.reject(new ParrotException(HttpURLConnection.HTTP_UNAUTHORIZED, errorCode, ApiErrorCode.DomainId.LOCALHOST));
    }

    /**
     * Sends the model, OS version and platform from the collected info together with the stored
     * user token. The info is written to preferences only after the server accepts it, so a failed
     * update leaves the old saved info and the change is detected again later.
     */
    private Async<Void, ApiException> updateDevice(final DeviceInfo info) {
        ParrotDeviceUpdate payload = new ParrotDeviceUpdate();
        payload.user.token = getUserToken();
        payload.device.model.name = info.model;
        payload.device.os.version = info.osVersion;
        payload.device.os.name = info.platform;
        Async<Void, ApiException> updateDevice = ApiAsync.when(mApi.updateDevice(getAppId(), getDevice(), payload));
        return updateDevice.then(new AsyncFilter<Void, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(Void t) {
                BLog.v(TAG, "Update device:version=%s, name=%s", info.osVersion, info.model);
                // Saving here is what lets the next isChangedDeviceInfo call see this info as
                // current.
                CabasePreferences.getInstance(getContext()).setDeviceInfo(info);
                return Async.resolveVoid();
            }
        });
    }

    /**
     * Add device connection service
     *
     * @return Async result of connection ({@link Async}<{@link ParrotDeviceConnectAddResponse}, {@link ApiException}>)
     */
    public Async<ParrotDeviceConnectAddResponse, ApiException> addDeviceConnect() {
        // A fresh token is fetched first, so the request carries either a token the server just
        // confirmed or one issued by a reset.
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, ParrotDeviceConnectAddResponse, ApiException>() {
            @Override
            public Async<ParrotDeviceConnectAddResponse, ApiException> filter(ParrotUserToken t) {
                ParrotDeviceConnectAdd payload = new ParrotDeviceConnectAdd();
                payload.user.token = t.token;
                return ApiAsync.when(mApi.addDeviceConnect(getAppId(), getDevice(), payload));
            }
        }).then(new BiFilter<ParrotDeviceConnectAddResponse, ApiException, Async<ParrotDeviceConnectAddResponse, ApiException>>() {
            @Override
            public Async<ParrotDeviceConnectAddResponse, ApiException> filter(ParrotDeviceConnectAddResponse r, ApiException e) {
                // On success the returned migration key is stored, so that
                // checkMigrationKeyDeviceConnect, removeDeviceConnect and switchDeviceConnect can
                // send it later. Errors pass through unchanged.
                if (r != null) {
                    CabasePreferences.getInstance(getContext()).setDeviceConnect(r.migration.key);
                    return Async.resolve(r);
                }
                return Async.reject(e);
            }
        });
    }

    /**
     * Applying migration to current user token by account ID & password
     *
     * @param account  the Ameba ID
     * @param password the password
     * @return the new migrated {@link ParrotUserToken} response
     */
    public Async<ParrotUserToken, ApiException> applyAccountMigration(String account, String password) {
        // Needs a registered device because the request is sent with getDevice. No current user
        // token is required, since the response supplies the migrated one.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }

        ParrotAccountMigrationApply payload = new ParrotAccountMigrationApply();
        payload.migration.id = account;
        payload.migration.pass = password;
        // The client log attaches this device's network address to the request.
        payload.log = createClientLog();
        Async<ParrotAccountMigrationApplyResponse, ApiException> applyMigration =
                ApiAsync.when(mApi.applyAccountMigration(getAppId(), getDevice(), payload));
        return applyMigration.then(new AsyncFilter<ParrotAccountMigrationApplyResponse, ParrotUserToken, ApiException>() {
            @Override
            public Async<ParrotUserToken, ApiException> filter(ParrotAccountMigrationApplyResponse t) {
                try {
                    // The migrated token replaces the stored one on disk and then in memory. A
                    // write failure turns the result into a local IO_EXCEPTION rejection instead
                    // of a resolved token.
                    onCreateUserToken(t.user);
                } catch (IOException e) {
                    return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                            ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
                }
                return Async.resolve(t.user);
            }
        });
    }

    /**
     * Applying migration to current user token by token (Ameba iD)
     *
     * @param ameba the Ameba iD
     * @return the new migrated {@link ParrotUserToken} response
     */
    public Async<ParrotUserToken, ApiException> applyAmebaMigration(String ameba) {
        // Follows the same steps as applyAccountMigration: a device check, then a payload with the
        // client log, then the returned token is persisted.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }

        ParrotAmebaMigrationApply payload = new ParrotAmebaMigrationApply();
        payload.log = createClientLog();
        payload.migration.ameba = ameba;
        Async<ParrotAmebaMigrationApplyResponse, ApiException> applyMigration =
                ApiAsync.when(mApi.applyAmebaMigration(getAppId(), getDevice(), payload));
        return applyMigration.then(new AsyncFilter<ParrotAmebaMigrationApplyResponse, ParrotUserToken, ApiException>() {
            @Override
            public Async<ParrotUserToken, ApiException> filter(ParrotAmebaMigrationApplyResponse t) {
                try {
                    // Persists the returned token before resolving. An IOException becomes a
                    // SERVICE_ERROR/IO_EXCEPTION rejection with the LOCALHOST domain.
                    onCreateUserToken(t.user);
                } catch (IOException e) {
                    return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                            ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
                }
                return Async.resolve(t.user);
            }
        });
    }

    /**
     * Apply device connection service
     *
     * @param account  the connect ID
     * @param password the connect password
     * @return the apply result ({@link Async}<{@link ParrotDeviceConnectApplyResponse}, {@link ApiException}>)
     */
    public Async<ParrotDeviceConnectApplyResponse, ApiException> applyDeviceConnect(String account, String password) {
        // The connect ID and password go in the migration section, next to the client log. No
        // device or token check runs before the request.
        ParrotDeviceConnectApply payload = new ParrotDeviceConnectApply();
        payload.migration.id = account;
        payload.migration.pass = password;
        payload.log = createClientLog();
        return ApiAsync.when(mApi.applyDeviceConnect(getAppId(), getDevice(), payload))
                .then(new BiFilter<ParrotDeviceConnectApplyResponse, ApiException, Async<ParrotDeviceConnectApplyResponse, ApiException>>() {
                    @Override
                    public Async<ParrotDeviceConnectApplyResponse, ApiException> filter(ParrotDeviceConnectApplyResponse t, ApiException e) {
                        // On success both the new user token and the connect key from the response
                        // are saved. The token is written first, so an IO failure there rejects
                        // before the stored key is touched.
                        if (t != null) {
                            try {
                                onCreateUserToken(t.user);
                            } catch (IOException ex) {
                                return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                                        ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, ex));
                            }
                            CabasePreferences.getInstance(getContext()).setDeviceConnect(t.migration.key);
                            return Async.resolve(t);
                        }
                        // A failed request passes its ApiException through as is and leaves the
                        // stored key alone.
                        return Async.reject(e);
                    }
                });
    }

    /**
     * Apply google key migration
     *
     * @param key the google key
     * @return the apply result ({@link Async}<{@link ParrotUserToken}, {@link ApiException}>)
     */
    public Async<ParrotUserToken, ApiException> applyGoogleMigration(String key) {
        // Rejects locally with API_DEVICE_EMPTY before any network call when no valid device is
        // loaded.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }

        ParrotGoogleMigrationApply payload = new ParrotGoogleMigrationApply();
        payload.log = createClientLog();
        payload.migration.google = key;
        return ApiAsync.when(mApi.applyGoogleMigration(getAppId(), getDevice(), payload))
                .then(new AsyncFilter<ParrotGoogleMigrationApplyResponse, ParrotUserToken, ApiException>() {
                    @Override
                    public Async<ParrotUserToken, ApiException> filter(ParrotGoogleMigrationApplyResponse t) {
                        try {
                            // The returned token becomes the current one, both on disk and in
                            // memory.
                            onCreateUserToken(t.user);
                        } catch (IOException e) {
                            return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                                    ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
                        }
                        return Async.resolve(t.user);
                    }
                });
    }

    /**
     * Apply Google Play migration
     *
     * @param authCode the Google Play auth code
     * @return the apply result ({@link Async}<{@link ParrotUserToken}, {@link ApiException}>)
     */
    public Async<ParrotUserToken, ApiException> applyGooglePlayMigration(String authCode) {
        // The same device precondition as the other apply calls; no user token is needed.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }
        ParrotGooglePlayMigrationApply payload = new ParrotGooglePlayMigrationApply();
        payload.log = createClientLog();
        // The auth code travels in the nested googlePlay section of the migration.
        payload.migration.googlePlay.authCode = authCode;
        return ApiAsync.when(mApi.applyGooglePlayMigration(getAppId(), getDevice(), payload))
                .then(new AsyncFilter<ParrotGooglePlayMigrationApplyResponse, ParrotUserToken, ApiException>() {
                    @Override
                    public Async<ParrotUserToken, ApiException> filter(ParrotGooglePlayMigrationApplyResponse t) {
                        try {
                            // Persists the returned token, or rejects with IO_EXCEPTION if saving
                            // fails.
                            onCreateUserToken(t.user);
                        } catch (IOException e) {
                            return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                                    ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
                        }
                        return Async.resolve(t.user);
                    }
                });
    }

    /**
     * Apply migration by migration token
     *
     * @param token the migration token
     * @return the apply result ({@link Async}<{@link ParrotUserToken}, {@link ApiException}>)
     */
    public Async<ParrotUserToken, ApiException> applyMigration(final String token) {
        // The fresh-token step only validates or resets the session. The payload itself carries
        // the migration token and client log, not the user token.
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, ParrotMigrationApplyResponse, ApiException>() {
            @Override
            public Async<ParrotMigrationApplyResponse, ApiException> filter(ParrotUserToken t) {
                ParrotMigrationApply payload = new ParrotMigrationApply();
                payload.log = createClientLog();
                payload.migration.token = token;
                return ApiAsync.when(mApi.applyMigration(getAppId(), getDevice(), payload));
            }
        }).then(new AsyncFilter<ParrotMigrationApplyResponse, ParrotUserToken, ApiException>() {
            @Override
            public Async<ParrotUserToken, ApiException> filter(ParrotMigrationApplyResponse b) {
                try {
                    // Whatever token the apply response returns replaces the current one.
                    onCreateUserToken(b.user);
                } catch (IOException e) {
                    return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                            ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
                }
                return Async.resolve(b.user);
            }
        });
    }

    /**
     * Move user data from old uid to another uid
     *
     * @param oldUid the old uid
     * @param token the migration token
     * @return the migrated user token
     */
    @Deprecated
    public Async<ParrotUserToken, ApiException> applyUserMigration(String oldUid, String token) {
        // Deprecated form that sends the old uid with a migration token; it needs only a
        // registered device.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }

        ParrotUserMigrationApply payload = new ParrotUserMigrationApply();
        payload.log = createClientLog();
        payload.user.uid = oldUid;
        payload.migration.token = token;
        return ApiAsync.when(mApi.applyUserMigration(getAppId(), getDevice(), payload))
                .then(new AsyncFilter<ParrotUserMigrationApplyResponse, ParrotUserToken, ApiException>() {
                    @Override
                    public Async<ParrotUserToken, ApiException> filter(ParrotUserMigrationApplyResponse t) {
                        try {
                            // The returned token becomes the current token on disk and in memory.
                            onCreateUserToken(t.user);
                        } catch (IOException e) {
                            return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                                    ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
                        }
                        return Async.resolve(t.user);
                    }
                });
    }

    /**
     * Callback counterpart of rejectOnEmptyDevice for the deprecated callback API. The error goes
     * on the left of the Either and the value would sit on the right.
     */
    protected <T> void callbackOnEmptyDevice(Callback<T, ApiException> callback) {
        BLog.d(TAG, "Device not found");
        Plugin.callback(callback, Either.<T, ApiException>left(new ParrotException(HttpURLConnection.HTTP_UNAUTHORIZED,
                ApiErrorCode.Code.API_DEVICE_EMPTY, ApiErrorCode.DomainId.LOCALHOST)));
    }

    /**
     * Callback counterpart of rejectOnEmptyUserToken; it uses the same 401 status and LOCALHOST
     * domain.
     */
    protected <T> void callbackOnEmptyUserToken(Callback<T, ApiException> callback) {
        BLog.d(TAG, "User token not found");
        Plugin.callback(callback, Either.<T, ApiException>left(new ParrotException(HttpURLConnection.HTTP_UNAUTHORIZED,
                ApiErrorCode.Code.API_TOKEN_EMPTY, ApiErrorCode.DomainId.LOCALHOST)));
    }

    public Async<Void, ApiException> checkDeviceConnect() {
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(ParrotUserToken t) {
                ParrotDeviceConnectCheck payload = new ParrotDeviceConnectCheck();
                payload.user.token = t.token;
                // Migration is nulled so the check carries only the user token, unlike
                // checkMigrationKeyDeviceConnect, which sends the stored key.
                payload.migration = null;
                return ApiAsync.when(mApi.checkDeviceConnect(getAppId(), getDevice(), payload)).then(new BiFilter<Void, ApiException, Async<Void, ApiException>>() {
                    @Override
                    public Async<Void, ApiException> filter(Void aVoid, ApiException e) {
                        if (aVoid != null) {
                            return Async.resolveVoid();
                        }
                        // When the server reports that no migration token exists, the locally
                        // stored connect key is dropped, and the error is still passed on.
                        if (e.getCode().equals(ApiErrorCode.Code.DEVICE_CONNECT_NOT_FOUND_MIGRATION_TOKEN)) {
                            CabasePreferences.getInstance(getContext()).removeDeviceConnect();
                        }
                        return Async.reject(e);
                    }
                });
            }
        });
    }

    /**
     * Checks the given auth code under a fresh user token; the server's answer is returned without
     * local side effects.
     */
    public Async<Void, ApiException> checkGooglePlayMigration(final String authCode) {
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(ParrotUserToken t) {
                ParrotGooglePlayMigrationCheck payload = new ParrotGooglePlayMigrationCheck();
                payload.user.token = t.token;
                payload.migration.googlePlay.authCode = authCode;
                return ApiAsync.when(mApi.checkGooglePlayMigration(getAppId(), getDevice(), payload));
            }
        });
    }

    /**
     * Differs from checkDeviceConnect only in sending the stored connect key with the token. The
     * error handling, including clearing the key, is the same.
     */
    public Async<Void, ApiException> checkMigrationKeyDeviceConnect() {
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(ParrotUserToken t) {
                ParrotDeviceConnectCheck payload = new ParrotDeviceConnectCheck();
                payload.user.token = t.token;
                // Sends the key that addDeviceConnect, createDeviceConnect or applyDeviceConnect
                // stored in preferences.
                payload.migration.key = CabasePreferences.getInstance(getContext()).getDeviceConnect();
                return ApiAsync.when(mApi.checkDeviceConnect(getAppId(), getDevice(), payload)).then(new BiFilter<Void, ApiException, Async<Void, ApiException>>() {
                    @Override
                    public Async<Void, ApiException> filter(Void aVoid, ApiException e) {
                        if (aVoid != null) {
                            return Async.resolveVoid();
                        }
                        if (e.getCode().equals(ApiErrorCode.Code.DEVICE_CONNECT_NOT_FOUND_MIGRATION_TOKEN)) {
                            CabasePreferences.getInstance(getContext()).removeDeviceConnect();
                        }
                        return Async.reject(e);
                    }
                });
            }
        });
    }

    /**
     * Check the current user-token is valid or not.
     *
     * @return the {@link Async}<{@link ParrotTokenResult}, {@link ApiException}>
     */
    public Async<ParrotTokenResult, ApiException> checkUserToken() {
        // Both checks run before any network call, so a missing device or token rejects at once
        // with a local 401.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }

        if (!isUserTokenCreated()) {
            return rejectOnEmptyUserToken();
        }

        ParrotApplicationCheck payload = new ParrotApplicationCheck();
        payload.user.token = getUserToken();
        return ApiAsync.when(mApi.checkApplication(getAppId(), getDevice(), payload))
                .then(new ApiFilter<Void, ParrotTokenResult>() {
                    @Override
                    public ParrotTokenResult filter(Response r, Void aVoid) {
                        // Any successful response means the token is valid; the body is not
                        // inspected.
                        return new ParrotTokenResult(true);
                    }
                })
                .then(new BiFilter<ParrotTokenResult, ApiException, Async<ParrotTokenResult, ApiException>>() {
                    public Async<ParrotTokenResult, ApiException> filter(ParrotTokenResult b, ApiException e) {
                        if (b != null) {
                            return Async.resolve(b);
                        }

                        // Status 408 is read as an invalid token and becomes a resolved false
                        // result, so getFreshUserToken can reset it instead of failing. Every
                        // other error still rejects.
                        if (e.getStatus() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                            // The token is invalid.
                            return Async.resolve(new ParrotTokenResult(false));
                        }

                        return Async.reject(e);
                    }
                });
    }

    /**
     * Create account migration by ameba id & password
     *
     * @return result of creation ({@link Async}<{@link Void}, {@link ApiException}>)
     */
    public Async<Void, ApiException> createAccountMigration(final String id, final String password) {
        // The ID and password go into the migration section alongside the fresh token; the result
        // carries no body.
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(ParrotUserToken b) {
                ParrotAccountMigrationCreate payload = new ParrotAccountMigrationCreate();
                payload.user.token = b.token;
                payload.migration.id = id;
                payload.migration.pass = password;

                return ApiAsync.when(mApi.createAccountMigration(getAppId(), getDevice(), payload));
            }
        });
    }

    /**
     * Create ameba migration by ameba token
     *
     * @param ameba          ameba id
     * @param toLocalMigrate migrate to local
     * @return result of creation ({@link Async}<{@link Void}, {@link ApiException}>)
     */
    public Async<Void, ApiException> createAmebaMigration(final String ameba, final boolean toLocalMigrate) {
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(ParrotUserToken b) {
                ParrotAmebaMigrationCreate payload = new ParrotAmebaMigrationCreate();
                payload.user.token = b.token;
                payload.migration.ameba = ameba;
                // The toLocalMigrate flag is sent as the payload's overwrite field.
                payload.migration.overwrite = toLocalMigrate;

                return ApiAsync.when(mApi.createAmebaMigration(getAppId(), getDevice(), payload));
            }
        });
    }

    /**
     * Create connect service.
     *
     * @param account  the connect ID
     * @param password the connect password
     * @return response of connection creation ({@link Async}<{@link ParrotDeviceConnectCreateResponse}, {@link ApiException}>)
     */
    public Async<ParrotDeviceConnectCreateResponse, ApiException> createDeviceConnect(final String account, final String password) {
        // Creates a connect ID and password for this user under a fresh token.
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, ParrotDeviceConnectCreateResponse, ApiException>() {
            @Override
            public Async<ParrotDeviceConnectCreateResponse, ApiException> filter(ParrotUserToken t) {
                ParrotDeviceConnectCreate payload = new ParrotDeviceConnectCreate();
                payload.user.token = t.token;
                payload.migration.id = account;
                payload.migration.pass = password;
                return ApiAsync.when(mApi.createDeviceConnect(getAppId(), getDevice(), payload));
            }
        }).then(new BiFilter<ParrotDeviceConnectCreateResponse, ApiException, Async<ParrotDeviceConnectCreateResponse, ApiException>>() {
            @Override
            public Async<ParrotDeviceConnectCreateResponse, ApiException> filter(ParrotDeviceConnectCreateResponse r, ApiException e) {
                if (r != null) {
                    // The migration key from a successful response is kept for later connect
                    // checks, removal and switching.
                    CabasePreferences.getInstance(getContext()).setDeviceConnect(r.migration.key);
                    return Async.resolve(r);
                }
                return Async.reject(e);
            }
        });
    }

    /**
     * Create google migration by Google key
     *
     * @param key            the Google key
     * @param toLocalMigrate migrate to local
     * @return result of creation ({@link Async}<{@link Void}, {@link ApiException}>)
     */
    public Async<Void, ApiException> createGoogleMigration(final String key, final boolean toLocalMigrate) {
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(ParrotUserToken b) {
                ParrotGoogleMigrationCreate payload = new ParrotGoogleMigrationCreate();
                payload.user.token = b.token;
                payload.migration.google = key;
                // As in the other create calls, toLocalMigrate maps onto overwrite.
                payload.migration.overwrite = toLocalMigrate;

                return ApiAsync.when(mApi.createGoogleMigration(getAppId(), getDevice(), payload));
            }
        });
    }

    /**
     * Create Google Play migration by auth code
     *
     * @param authCode       the Google Play auth code
     * @param toLocalMigrate migrate to local
     * @return result of creation ({@link Async}<{@link Void}, {@link ApiException}>)
     */
    public Async<Void, ApiException> createGooglePlayMigration(final String authCode, final boolean toLocalMigrate) {
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(ParrotUserToken b) {
                ParrotGooglePlayMigrationCreate payload = new ParrotGooglePlayMigrationCreate();
                payload.user.token = b.token;
                payload.migration.googlePlay.authCode = authCode;
                // The auth code goes under googlePlay and toLocalMigrate under overwrite.
                payload.migration.overwrite = toLocalMigrate;
                return ApiAsync.when(mApi.createGooglePlayMigration(getAppId(), getDevice(), payload));
            }
        });
    }

    /**
     * Create migration token
     *
     * @return the migration token response ({@link Async}<{@link ParrotMigrationCreateResponse}, {@link ApiException}>)
     */
    public Async<ParrotMigrationCreateResponse, ApiException> createMigration() {
        // Asks the server for a migration token tied to the fresh user token. The response is
        // returned to the caller as is, with nothing stored locally.
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, ParrotMigrationCreateResponse, ApiException>() {
            @Override
            public Async<ParrotMigrationCreateResponse, ApiException> filter(ParrotUserToken t) {
                ParrotMigrationCreate payload = new ParrotMigrationCreate();
                payload.user.token = t.token;
                return ApiAsync.when(mApi.createMigration(getAppId(), getDevice(), payload));
            }
        });
    }

    /**
     * Issue the new user id
     *
     * @return the new user id response
     */
    @Deprecated
    public Async<ParrotUserMigrationCreateResponse, ApiException> createUserMigration() {
        // Deprecated, yet still the basis of getUserId; it sends only the fresh user token.
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, ParrotUserMigrationCreateResponse, ApiException>() {
            @Override
            public Async<ParrotUserMigrationCreateResponse, ApiException> filter(ParrotUserToken t) {
                ParrotUserMigrationCreate payload = new ParrotUserMigrationCreate();
                payload.user.token = t.token;
                return ApiAsync.when(mApi.createUserMigration(getAppId(), getDevice(), payload));
            }
        });
    }

    /**
     * Create new user-token
     */
    public Async<ParrotUserToken, ApiException> createUserToken(String fromId) {
        // A missing device rejects at once. An existing token is returned without any request, so
        // repeated calls do not issue new tokens.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }

        if (isUserTokenCreated()) {
            return Async.resolve(mUserToken);
        }

        ParrotApplicationCreate payload = new ParrotApplicationCreate();
        payload.log = createClientLog();
        // The advertising id from onStart and the caller's fromId travel in the log's common
        // section.
        payload.log.common.ad_id = mAdId;
        payload.log.common.frm_id = fromId;
        Async<ParrotApplicationCreateResponse, ApiException> applyUser =
                ApiAsync.when(mApi.createApplication(getAppId(), getDevice(), payload));
        return applyUser.then(new AsyncFilter<ParrotApplicationCreateResponse, ParrotUserToken, ApiException>() {
            @Override
            public Async<ParrotUserToken, ApiException> filter(ParrotApplicationCreateResponse t) {
                // A null or invalid response resolves with null rather than rejecting, and nothing
                // is saved, so callers must handle a null token.
                ParrotUserToken userToken = t != null && t.isValid() ? t.user : null;
                if (userToken != null) {
                    try {
                        onCreateUserToken(userToken);
                    } catch (IOException e) {
                        return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                                ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
                    }
                }
                return Async.resolve(userToken);
            }
        });
    }

    /**
     * Gateway used by many token-based calls. For example, if checkUserToken resolves valid=true,
     * the current mUserToken is returned unchanged; if the check got a 408 it resolves valid=false
     * and resetUserToken replaces the token. Any other check error, or a missing device or token,
     * rejects the whole chain.
     */
    public Async<ParrotUserToken, ApiException> getFreshUserToken() {
        return checkUserToken().then(new AsyncFilter<ParrotTokenResult, ParrotUserToken, ApiException>() {
            @Override
            public Async<ParrotUserToken, ApiException> filter(ParrotTokenResult b) {
                if (b.isValid) {
                    return Async.resolve(mUserToken);
                } else {
                    return resetUserToken();
                }
            }
        });
    }

    /**
     * Retrieve the user id from ParrotServer
     *
     * @return the new user id response ({@link Async}<{@link ParrotUserId}, {@link ApiException}>)
     */
    public Async<ParrotUserId, ApiException> getUserId() {
        return createUserMigration().then(new AsyncFilter<ParrotUserMigrationCreateResponse, ParrotUserId, ApiException>() {
            @Override
            public Async<ParrotUserId, ApiException> filter(ParrotUserMigrationCreateResponse b) {
                ParrotUserId parrotUserId = new ParrotUserId();
                // Only the uid is taken from the user-migration response; everything else in it is
                // dropped.
                parrotUserId.uid = b.user.uid;
                return Async.resolve(parrotUserId);
            }
        });
    }

    /**
     * Tries each source in turn and returns the first non-null device: old-storage migration while
     * not yet marked done, then the internal file, then the external file, then old-version
     * migration. Null means no source had one.
     */
    protected ParrotDevice loadDevice() throws IOException {
        ParrotDevice parrotDevice = null;
        // onStart marks the old-storage migration as done only after both loads succeed, so after
        // one successful start this branch is not taken again.
        if (mEnabledOldParrotMigration && !CabasePreferences.getInstance(getContext()).isOldParrotMigration()) {
            try {
                parrotDevice = mPersister.migrateDeviceFromOldParrot();
            } catch (IOException e) {
                BLog.d(TAG, e);
            }
            if (parrotDevice != null) {
                return parrotDevice;
            }
        }

        try {
            // Only a missing internal file is tolerated here. Any other IOException leaves this
            // method and makes onStart reject.
            parrotDevice = mPersister.loadInternalDevice();
        } catch (FileNotFoundException e) {
            BLog.d(TAG, e);
        }
        if (parrotDevice != null) {
            return parrotDevice;
        }
        try {
            parrotDevice = mPersister.loadExternalDevice();
            if (parrotDevice != null) {
                // A device found only on external storage is copied into internal storage, so the
                // next load finds it at the internal step.
                mPersister.copyFromExternalToInternal();
                return parrotDevice;
            }
        } catch (IOException e) {
            BLog.d(TAG, e);
        }

        try {
            // Last resort: data from an older version of the storage format. Failures are only
            // logged and null is returned.
            parrotDevice = mPersister.migrateDeviceFromOldVersion();
        } catch (IOException e) {
            BLog.d(TAG, e);
        }
        return parrotDevice;
    }

    /**
     * Same fallback order as loadDevice, without the external step. It must run after mDevice is
     * set, because the old-storage token migration takes that device.
     */
    protected ParrotUserToken loadUserToken() throws IOException {
        ParrotUserToken parrotUserToken = null;
        if (mEnabledOldParrotMigration && !CabasePreferences.getInstance(getContext()).isOldParrotMigration()) {
            try {
                parrotUserToken = mPersister.migrateTokenFromOldParrot(mDevice);
            } catch (IOException e) {
                BLog.d(TAG, e);
            }
            if (parrotUserToken != null) {
                return parrotUserToken;
            }
        }

        try {
            // As with the device, only FileNotFoundException is swallowed; other read errors
            // propagate to onStart.
            parrotUserToken = mPersister.loadUserToken();
        } catch (FileNotFoundException e) {
            BLog.d(TAG, e);
        }
        if (parrotUserToken != null) {
            return parrotUserToken;
        }

        try {
            parrotUserToken = mPersister.migrateTokenFromOldVersion();
        } catch (IOException e) {
            BLog.d(TAG, e);
        }
        return parrotUserToken;
    }

    void onCreateUserToken(ParrotUserToken payload) throws IOException {
        // Saves before updating memory, so if saving throws, the in-memory token stays the
        // previous one and matches storage.
        mPersister.saveUserToken(payload);
        mUserToken = payload;
    }

    void onRegisterDevice(ParrotDevice payload) throws IOException {
        // Saves first, so a failed write leaves the previous device in memory.
        mPersister.saveDevice(payload);
        mDevice = payload;
    }

    void onResetUserToken(ParrotUserToken payload) throws IOException {
        // Same save-then-assign order as onCreateUserToken, used for reset responses.
        mPersister.saveUserToken(payload);
        mUserToken = payload;
    }

    @Override
    @NonNull
    protected Async<Void, AsyncException> onStart(final Context context, final Base base) {
        // The persister gets the context and Base before any load is attempted.
        mPersister.onCreate(context, base);

        mAdId = base.getAdvertisingId();

        try {
            mDevice = loadDevice();
            // The device is loaded before the token because loadUserToken reads mDevice.
            mUserToken = loadUserToken();
        } catch (IOException e) {
            return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                    ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
        }
        // Reached only when both loads succeeded, so an IO failure above lets the old-storage
        // migration be tried again on the next start.
        CabasePreferences.getInstance(getContext()).markOldParrotMigration();

        if (!mSkipInitialCheckDevice) {
            // A device registered just now skips the update step. One that was already registered
            // goes on to updateDeviceIfNeeded, which pushes changed model or OS info.
            return registerDeviceIfNeeded().then(new BiFilter<Boolean, AsyncException, Async<Void, AsyncException>>() {
                @Override
                public Async<Void, AsyncException> filter(Boolean registered, AsyncException e) {
                    // A registration failure fails the whole start.
                    if (e != null) {
                        return Async.reject(e);
                    }

                    if (registered) {
                        return Async.resolveVoid();
                    }
                    return updateDeviceIfNeeded(context, base);
                }
            });
        } else {
            return Async.resolveVoid();
        }
    }

    protected ParrotDevice putDeviceOnMemory() {
        try {
            mDevice = loadDevice();
        } catch (IOException e) {
            // On a load error the previous in-memory device is returned untouched, because the
            // assignment never happened.
            return mDevice;
        }
        return mDevice;
    }

    /**
     * Register device to parrot server
     */
    public Async<ParrotDevice, ApiException> registerDevice() {
        // Registration needs neither a prior device nor a user token. It reports Build.MODEL,
        // Build.VERSION.RELEASE and the fixed platform name Android.
        ParrotDeviceRegister payload = new ParrotDeviceRegister();
        payload.log = createClientLog();
        payload.device.model.name = Build.MODEL;
        payload.device.os.version = Build.VERSION.RELEASE;
        payload.device.os.name = "Android";
        Async<ParrotRegisterResponse, ApiException> registerDevice =
                ApiAsync.when(mApi.registerDevice(getAppId(), payload));
        return registerDevice.then(new AsyncFilter<ParrotRegisterResponse, ParrotDevice, ApiException>() {
            @Override
            public Async<ParrotDevice, ApiException> filter(ParrotRegisterResponse t) {
                try {
                    // The issued device is persisted and becomes mDevice; a save failure rejects
                    // with IO_EXCEPTION.
                    onRegisterDevice(t.device);
                } catch (IOException e) {
                    return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                            ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
                }
                return Async.resolve(t.device);
            }
        });
    }

    public Async<Boolean, AsyncException> registerDeviceIfNeeded() {
        // Resolves true when the device was just registered and false when a valid one was already
        // loaded; onStart uses this to decide on the update step. Registration errors reject.
        if (!isDeviceRegistered()) {
            return registerDevice().then(new BiFilter<ParrotDevice, ApiException, Async<Boolean, AsyncException>>() {
                @Override
                public Async<Boolean, AsyncException> filter(ParrotDevice device, ApiException e) {
                    if (e != null) {
                        return Async.reject(e);
                    } else {
                        return Async.resolve(true);
                    }
                }
            });
        }
        return Async.resolve(false);
    }

    protected <T> Async<T, ApiException> rejectOnEmptyDevice() {
        // Returns a local 401 rejection with API_DEVICE_EMPTY and logs the reason at debug level.
        return rejectOn(ApiErrorCode.Code.API_DEVICE_EMPTY, "Device not found");
    }

    protected <T> Async<T, ApiException> rejectOnEmptyUserToken() {
        // The same local 401 rejection, with API_TOKEN_EMPTY.
        return rejectOn(ApiErrorCode.Code.API_TOKEN_EMPTY, "User token not found");
    }

    public Async<Void, ApiException> removeDeviceConnect() {
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(ParrotUserToken t) {
                ParrotDeviceConnectRemove payload = new ParrotDeviceConnectRemove();
                payload.user.token = t.token;
                // Sends the stored connect key with the fresh token so the server can drop that
                // link.
                payload.migration.key = CabasePreferences.getInstance(getContext()).getDeviceConnect();
                return ApiAsync.when(mApi.removeDeviceConnect(getAppId(), getDevice(), payload));
            }
        }).then(new BiFilter<Void, ApiException, Async<Void, ApiException>>() {
            @Override
            public Async<Void, ApiException> filter(Void aVoid, ApiException e) {
                if (aVoid != null) {
                    // A successful removal clears the stored key too.
                    CabasePreferences.getInstance(getContext()).removeDeviceConnect();
                    return Async.resolveVoid();
                }
                // On error the key is cleared only for the no-migration-token code; the error is
                // returned either way.
                if (e.getCode().equals(ApiErrorCode.Code.DEVICE_CONNECT_NOT_FOUND_MIGRATION_TOKEN)) {
                    CabasePreferences.getInstance(getContext()).removeDeviceConnect();
                }
                return Async.reject(e);
            }
        });
    }

    public Async<Void, ApiException> removeGooglePlayMigration(final String authCode, final boolean forceRemove) {
        return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
            @Override
            public Async<Void, ApiException> filter(ParrotUserToken t) {
                ParrotGooglePlayMigrationRemove payload = new ParrotGooglePlayMigrationRemove();
                payload.user.token = t.token;
                payload.migration.googlePlay.authCode = authCode;
                // forceRemove is passed straight to the server along with the auth code.
                payload.migration.forceRemove = forceRemove;
                return ApiAsync.when(mApi.removeGooglePlayMigration(getAppId(), getDevice(), payload));
            }
        });
    }

    /**
     * Reset current user-token.
     *
     * @return the new {@link ParrotUserToken}
     */
    public Async<ParrotUserToken, ApiException> resetUserToken() {
        // Same local device and token preconditions as checkUserToken.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }

        if (!isUserTokenCreated()) {
            return rejectOnEmptyUserToken();
        }

        ParrotApplicationReset payload = new ParrotApplicationReset();
        payload.user.token = getUserToken();
        return ApiAsync.when(mApi.resetApplication(getAppId(), getDevice(), payload))
                .then(new AsyncFilter<ParrotApplicationResetResponse, ParrotUserToken, ApiException>() {
                    @Override
                    public Async<ParrotUserToken, ApiException> filter(ParrotApplicationResetResponse t) {
                        try {
                            // The token from the reset response replaces the current one on disk
                            // and in memory.
                            onResetUserToken(t.user);
                        } catch (IOException e) {
                            return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                                    ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
                        }
                        return Async.resolve(t.user);
                    }
                });
    }

    /**
     * Reset current user-token.
     *
     * @param callback the result callback
     */
    @Deprecated
    public void resetUserToken(final Callback<String, ApiException> callback) {
        // Deprecated callback form of resetUserToken; it applies the same local checks and reports
        // them through the callback.
        if (!isDeviceRegistered()) {
            callbackOnEmptyDevice(callback);
            return;
        }

        if (!isUserTokenCreated()) {
            callbackOnEmptyUserToken(callback);
            return;
        }

        ParrotApplicationReset payload = new ParrotApplicationReset();
        payload.user.token = getUserToken();
        mApi.resetApplication(getAppId(), getDevice(), payload)
                .executeAsync(new ApiCallback<ParrotApplicationResetResponse>() {
                    @Override
                    public void onResponse(Request request, Response response, Either<ParrotApplicationResetResponse, ApiException> either) {
                        // Right is the success side. A failure to save the new token is only
                        // logged, so the callback still receives the new token string while memory
                        // and storage keep the old one.
                        if (either.isRight()) {
                            try {
                                onResetUserToken(either.right().user);
                            } catch (IOException e) {
                                BLog.d(TAG, e);
                            }
                        }
                        // Maps a successful response to its token string; an error is forwarded
                        // unchanged.
                        Either<String, ApiException> result = either.mapRight(ParrotUserTokenValidatable.toTokenString());
                        Plugin.callback(callback, result);
                    }
                });
    }

    /**
     * Change connect status once to disconnect and with new connect id.
     *
     * @return the apply result ({@link Async}<{@link ParrotSwitchConnectApplyResponse}, {@link ApiException}>)
     */
    public Async<ParrotSwitchConnectApplyResponse, ApiException> switchDeviceConnect() {
        // Uses the stored connect key and the client log, with no user token and no fresh-token
        // step.
        ParrotDeviceConnectSwitch payload = new ParrotDeviceConnectSwitch();
        payload.migration.key = CabasePreferences.getInstance(getContext()).getDeviceConnect();
        payload.log = createClientLog();
        return ApiAsync.when(mApi.switchDeviceConnect(getAppId(), getDevice(), payload))
                .then(new BiFilter<ParrotSwitchConnectApplyResponse, ApiException, Async<ParrotSwitchConnectApplyResponse, ApiException>>() {
                    @Override
                    public Async<ParrotSwitchConnectApplyResponse, ApiException> filter(ParrotSwitchConnectApplyResponse t, ApiException e) {
                        if (t != null) {
                            try {
                                // A successful switch yields a new user token, which becomes
                                // current.
                                onCreateUserToken(t.user);
                            } catch (IOException ex) {
                                return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                                        ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, ex));
                            }
                            return Async.resolve(t);
                        }

                        // A missing migration token or a key bound to a different device both
                        // clear the stored key, and the error is still returned.
                        if (e.getCode().equals(ApiErrorCode.Code.DEVICE_CONNECT_NOT_FOUND_MIGRATION_TOKEN)
                                || e.getCode().equals(ApiErrorCode.Code.DEVICE_CONNECT_DEVICE_DIFFER_MIGRATION)) {
                            CabasePreferences.getInstance(getContext()).removeDeviceConnect();
                        }

                        return Async.reject(e);
                    }
                });
    }

    public Async<Void, AsyncException> updateDeviceIfNeeded() {
        // Public entry that reuses getContext and getBase for the private overload.
        return updateDeviceIfNeeded(getContext(), getBase());
    }

    protected ParrotDeviceApi getApi() {
        return mApi;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    protected ParrotDevice getDevice() {
        return mDevice;
    }

    public String getDeviceConnectKey() {
        return CabasePreferences.getInstance(getContext()).getDeviceConnect();
    }

    @Override
    public String getDeviceId() {
        // Null when no device is loaded; validity is not checked here.
        return mDevice == null ? null : mDevice.id;
    }

    ParrotPersister getPersister() {
        return mPersister;
    }

    public String getUserToken() {
        // Null both when no token object is held and when it holds a null token string.
        return mUserToken == null ? null : mUserToken.token;
    }

    public boolean isDeviceRegistered() {
        // Registered means a device object is loaded and its own isValid check passes.
        return mDevice != null && mDevice.isValid();
    }

    protected boolean isUserTokenCreated() {
        // A token counts as created when its string is non-null; it is not checked against the
        // server here.
        return getUserToken() != null;
    }

    protected void purgeDeviceFromMemory() {
        // Clears only the in-memory device. Persisted data remains, so putDeviceOnMemory or
        // onStart can load it again.
        mDevice = null;
    }

    public void purgeUserTokenFromMemory() {
        // Clears only memory; the stored token is reloaded on the next onStart.
        mUserToken = null;
    }

    public void removeDeviceConnectKey() {
        CabasePreferences.getInstance(getContext()).removeDeviceConnect();
    }

    protected void setApi(ApiEndpoint api) {
        // The endpoint must be a ParrotDeviceApi; any other type throws ClassCastException here.
        mApi = (ParrotDeviceApi) api;
    }

    void setPersister(ParrotPersister persister) {
        mPersister = persister;
    }

    private Async<Void, AsyncException> updateDeviceIfNeeded(@NonNull final Context context,
                                                             @NonNull final Base base) {
        // Collects the current model and OS info to compare with the saved info.
        final DeviceInfo deviceInfo = DeviceInfo.collect();
        // The update runs only when the info changed and a token exists, since updateDevice sends
        // the token. Otherwise it resolves at once without a request.
        if (isChangedDeviceInfo(deviceInfo) && isUserTokenCreated()) {
            return getFreshUserToken().then(new AsyncFilter<ParrotUserToken, Void, ApiException>() {
                @Override
                public Async<Void, ApiException> filter(ParrotUserToken userToken) {
                    // Runs after the token check so the update carries a token the server has just
                    // confirmed or reissued.
                    return updateDevice(deviceInfo);
                }
            }).then(new BiFilter<Void, ApiException, Async<Void, AsyncException>>() {
                @Override
                public Async<Void, AsyncException> filter(Void aVoid, ApiException e) {
                    if (e != null) {
                        return Async.reject(e);
                    }
                    // After a successful update the whole start sequence runs again, reloading
                    // device and token. updateDevice has already saved the new info, so the
                    // repeated check compares against it.
                    return onStart(context, base);
                }
            });
        } else {
            return Async.resolveVoid();
        }
    }
}
