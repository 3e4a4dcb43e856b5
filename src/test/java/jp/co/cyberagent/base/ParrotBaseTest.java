/*
 * Drives ParrotBase end to end against the shared test SERVER. It covers setup and teardown,
 * device registration, creating, checking and resetting user tokens, device updates, each
 * migration kind, and device connect keys. It also covers refusal of calls that lack a device or
 * token, takeover of data stored in older layouts, and tracking of activity state. Most tests
 * begin with startWithUser, which sets up the base for app1 and creates a user token. The ok and
 * failure helpers await an Async and unwrap one side of it. switchToNewDevice lets a test play a
 * second device before applying a migration, and uid shows which account the held token belongs
 * to.
 */
package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectCreateResponse;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ParrotBaseTest extends BaseTestSupport {

    private static ParrotBase parrot() {
        return ParrotBase.to();
    }

    private static String uid() {
        // Awaits getUserId and returns its uid. Comparing it before and after a migration shows
        // which account the current token now belongs to.
        return ok(parrot().getUserId()).uid;
    }

    /** Plays another device: registers a new one and creates its own user. */
    private static void switchToNewDevice() {
        ok(parrot().registerDevice());
        // The in-memory token must be dropped first. As the token test shows, createUserToken
        // otherwise answers with the token already held instead of making a new user.
        parrot().purgeUserTokenFromMemory();
        ok(parrot().createUserToken(null));
    }

    private void startWithUser() {
        assertTrue(createBase(ParrotBase.create("app1")).isRight());
        ok(parrot().createUserToken("test"));
    }

    @Test
    public void setUpStartsThePluginsAndDestroyTearsDown() {
        // Setup with only an app id is expected to register a device and record the device id in
        // the settings.
        Either<Void, AsyncException> setup = createBase(ParrotBase.create("app1"));
        assertTrue(String.valueOf(setup.left()), setup.isRight());
        assertTrue(Base.isSetup());
        assertTrue(parrot().isDeviceRegistered());
        assertEquals(parrot().getDeviceId(), Base.to().getSettings().getParrotDeviceId());
        Base.destroy();
        assertFalse(Base.isSetup());

        // A setup callback that adds another is answered too, once the setup is complete.
        final AtomicReference<Either<Void, AsyncException>> added = new AtomicReference<>();
        // Adds a second callback from inside the setup callback. Waiting on added shows that a
        // callback added once setup is complete still gets its answer.
        Base.with(app).plugin(ParrotBase.create("app1")).create(new Callback<Void, AsyncException>() {
            @Override
            public void onResult(Void result, AsyncException error) {
                Base.to().addInitializeCallback(new Callback<Void, AsyncException>() {
                    @Override
                    public void onResult(Void result, AsyncException error) {
                        added.set(Either.leftFavored(error, result));
                    }
                });
            }
        });
        assertTrue(waitFor(added).isRight());
    }

    @Test
    public void registeredDeviceAndTokenAreStoredEncryptedAndFoundAfterRestart() throws IOException {
        startWithUser();
        // Answers false because the setup in startWithUser already registered this device.
        assertEquals(Boolean.FALSE, ok(parrot().registerDeviceIfNeeded()));
        String deviceId = parrot().getDeviceId();
        String token = parrot().getUserToken();
        // Reads the raw device file to check that the device id is not stored there as plain text.
        String stored = new String(Files.readAllBytes(app.getFileStreamPath("stg_di").toPath()), StandardCharsets.UTF_8);
        assertFalse(stored.contains(deviceId));

        Base.destroy();
        // Counting device.register requests before and after the restart shows that the stored
        // device is reused without a new registration.
        int registrations = count("device.register");
        assertTrue(createBase(ParrotBase.create("app1")).isRight());
        assertEquals(registrations, count("device.register"));
        assertEquals(deviceId, parrot().getDeviceId());
        assertEquals(token, parrot().getUserToken());
    }

    @Test
    public void userTokenIsCreatedCheckedAndReset() throws IOException {
        startWithUser();
        String first = parrot().getUserToken();
        // Asking again while a token is held returns that same token rather than creating another
        // user.
        assertEquals(first, ok(parrot().createUserToken("again")).token);
        assertTrue(ok(parrot().checkUserToken()).isValid);

        final AtomicReference<Either<String, ApiException>> reset = new AtomicReference<>();
        // Uses the callback form of resetUserToken, waited on through an AtomicReference. The new
        // token it gives also becomes the held one.
        parrot().resetUserToken(new Callback<String, ApiException>() {
            @Override
            public void onResult(String result, ApiException error) {
                reset.set(Either.leftFavored(error, result));
            }
        });
        String second = waitFor(reset).right();
        assertNotEquals(first, second);
        assertEquals(second, parrot().getUserToken());

        // Another party resets the token, so the one held here expires: the check answers 408,
        // which getFreshUserToken turns into a reset of its own.
        String held = ok(parrot().resetUserToken()).token;
        // Marks the held token as expired on the shared server, so the next check reports it as
        // invalid.
        expireOnServer(held);
        assertFalse(ok(parrot().checkUserToken()).isValid);
        ParrotUserToken fresh = ok(parrot().getFreshUserToken());
        assertNotEquals(held, fresh.token);
        assertTrue(ok(parrot().checkUserToken()).isValid);

        // Purging drops the token from memory only, after which getUserToken answers null.
        parrot().purgeUserTokenFromMemory();
        assertEquals(null, parrot().getUserToken());
    }

    @Test
    public void updateDeviceIfNeededSendsTheUpdateOnceWhenTheInfoChanged() {
        startWithUser();
        int before = count("device.update");
        ok(parrot().updateDeviceIfNeeded());
        ok(parrot().updateDeviceIfNeeded());
        // Only one update is counted. The first call sends it because the device info changed, and
        // the second finds nothing new to send.
        assertEquals(before + 1, count("device.update"));
    }

    @Test
    public void eachMigrationMovesTheAccountToTheApplyingDevice() {
        startWithUser();
        String account = uid();

        // Each block below follows the same steps. It creates a migration on the original account,
        // moves to a fresh device, applies the migration there, and checks that uid is the
        // original one again.
        ParrotMigrationCreateResponse migration = ok(parrot().createMigration());
        switchToNewDevice();
        assertNotEquals(account, uid());
        ok(parrot().applyMigration(migration.migration.token));
        assertEquals(account, uid());

        ok(parrot().createAccountMigration("someone", "secret"));
        switchToNewDevice();
        ok(parrot().applyAccountMigration("someone", "secret"));
        assertEquals(account, uid());

        ok(parrot().createAmebaMigration("ameba1", true));
        switchToNewDevice();
        ok(parrot().applyAmebaMigration("ameba1"));
        assertEquals(account, uid());

        ok(parrot().createGoogleMigration("google1", false));
        switchToNewDevice();
        ok(parrot().applyGoogleMigration("google1"));
        assertEquals(account, uid());

        ok(parrot().createGooglePlayMigration("code1", false));
        switchToNewDevice();
        ok(parrot().applyGooglePlayMigration("code1"));
        assertEquals(account, uid());

        ParrotUserMigrationCreateResponse user = ok(parrot().createUserMigration());
        switchToNewDevice();
        // A user migration is applied with both the uid and the migration token from its create
        // response.
        ok(parrot().applyUserMigration(user.user.uid, user.migration.token));
        assertEquals(account, uid());

        // A migration is taken once.
        assertEquals("migration.notFound", failure(parrot().applyMigration(migration.migration.token)).getCode());
    }

    @Test
    public void googlePlayMigrationIsCheckedAndRemoved() {
        startWithUser();
        ok(parrot().createGooglePlayMigration("code2", false));
        ok(parrot().checkGooglePlayMigration("code2"));
        ok(parrot().removeGooglePlayMigration("code2", false));
        // The check after removal answers migration.notFound, which shows the removal deleted the
        // migration on the server.
        assertEquals("migration.notFound", failure(parrot().checkGooglePlayMigration("code2")).getCode());
    }

    @Test
    public void deviceConnectKeepsAndClearsItsKey() {
        startWithUser();
        String account = uid();
        ParrotDeviceConnectCreateResponse created = ok(parrot().createDeviceConnect("me", "pw"));
        // Creating a device connect stores its migration key locally, where getDeviceConnectKey
        // reads it.
        assertEquals(created.migration.key, parrot().getDeviceConnectKey());
        ok(parrot().checkDeviceConnect());
        ok(parrot().checkMigrationKeyDeviceConnect());

        String added = ok(parrot().addDeviceConnect()).migration.key;
        // addDeviceConnect replaces the stored key with the new one. removeDeviceConnect then
        // clears it to an empty string, not to null.
        assertEquals(added, parrot().getDeviceConnectKey());
        ok(parrot().removeDeviceConnect());
        assertEquals("", parrot().getDeviceConnectKey());

        switchToNewDevice();
        // Applying with the same login on a new device returns the key from the first create and
        // restores the original account, even though that key was replaced and removed locally
        // before.
        assertEquals(created.migration.key, ok(parrot().applyDeviceConnect("me", "pw")).migration.key);
        assertEquals(created.migration.key, parrot().getDeviceConnectKey());
        assertEquals(account, uid());
        ok(parrot().switchDeviceConnect());

        // The switch used the key up: the server no longer knows it, and the key is cleared.
        assertEquals("migration.notFound", failure(parrot().checkMigrationKeyDeviceConnect()).getCode());
        assertEquals("", parrot().getDeviceConnectKey());
    }

    @Test
    public void switchFromAnotherDeviceIsRefusedAndClearsTheKey() {
        startWithUser();
        ok(parrot().createDeviceConnect("me2", "pw"));
        switchToNewDevice();
        // The key was made on the first device, so the switch from the new device fails with
        // migration.deviceDiffer, and the local key is cleared all the same.
        ApiException e = failure(parrot().switchDeviceConnect());
        assertEquals("migration.deviceDiffer", e.getCode());
        assertTrue(e instanceof ParrotException);
        assertEquals("", parrot().getDeviceConnectKey());

        // Clears the key locally and then makes a fresh user, so removeDeviceConnect runs with no
        // key the server knows.
        parrot().removeDeviceConnectKey();
        parrot().purgeUserTokenFromMemory();
        ok(parrot().createUserToken(null));
        // An unknown key is answered with migration.notFound by remove too.
        assertEquals("migration.notFound", failure(parrot().removeDeviceConnect()).getCode());
    }

    @Test
    public void missingDeviceOrTokenIsRejectedWithoutARequest() {
        // With these arguments, setup leaves no device registered, as the api.device.empty answers
        // below show.
        assertTrue(createBase(ParrotBase.create("app1", null, false, true)).isRight());
        // Comparing the request count before and after shows these failures are answered locally
        // without reaching the server.
        int requests = SERVER.requests().size();
        ApiException noDevice = failure(parrot().checkUserToken());
        assertEquals(401, noDevice.getStatus());
        assertEquals("api.device.empty", noDevice.getCode());
        assertEquals("api.device.empty", failure(parrot().createUserToken(null)).getCode());
        assertEquals("api.device.empty", failure(parrot().applyAccountMigration("a", "b")).getCode());
        assertEquals(requests, SERVER.requests().size());

        // Once a device exists, calls that need a token fail with api.token.empty instead, again
        // without any request.
        ok(parrot().registerDevice());
        requests = SERVER.requests().size();
        ApiException noToken = failure(parrot().getFreshUserToken());
        assertEquals(401, noToken.getStatus());
        assertEquals("api.token.empty", noToken.getCode());
        assertEquals("api.token.empty", failure(parrot().resetUserToken()).getCode());
        assertEquals(requests, SERVER.requests().size());
    }

    @Test
    public void deviceAndTokenOfOlderVersionsAreTakenOver() throws Exception {
        // Writes files in older layouts. One is a device JSON under .parrot in the external files
        // directory, and the other is a per-app user token JSON in internal storage.
        File parrotDir = new File(app.getExternalFilesDir(null), ".parrot");
        assertTrue(parrotDir.mkdirs());
        write(new File(parrotDir, "stg_device.json"), "{\"id\":\"old-device\",\"token\":\"old-secret\"}".getBytes(StandardCharsets.UTF_8));
        write(app.getFileStreamPath("stg_app1_user_token.json"), "{\"token\":\"old-token\"}".getBytes(StandardCharsets.UTF_8));

        assertTrue(createBase(ParrotBase.create("app1", null, false, true)).isRight());
        assertEquals("old-device", parrot().getDeviceId());
        assertEquals("old-token", parrot().getUserToken());
        // After setup the old device file is gone and stg_di exists, so the device data was moved
        // into the current storage.
        assertFalse(new File(parrotDir, "stg_device.json").exists());
        assertTrue(app.getFileStreamPath("stg_di").exists());
    }

    @Test
    public void deviceAndTokenOfTheOldParrotKeychainAreTakenOver() throws Exception {
        File keychain = new File(app.getFilesDir(), "app_root/keychain");
        assertTrue(keychain.mkdirs());
        write(new File(keychain, "device_idstg.dat"), "kc-device".getBytes(StandardCharsets.UTF_8));
        // The keychain token files are encrypted with the device id as the key, built by
        // encrypted() below.
        write(new File(keychain, "device_tokenstg.dat"), encrypted("kc-device", "kc-secret"));
        write(new File(keychain, "user_tokenapp1stg.dat"), encrypted("kc-device", "kc-token"));

        assertTrue(createBase(ParrotBase.create("app1", null, true, true)).isRight());
        assertEquals("kc-device", parrot().getDeviceId());
        assertEquals("kc-token", parrot().getUserToken());
        // The preferences flag being set afterwards records that the old keychain takeover ran.
        assertTrue(CabasePreferences.getInstance(app).isOldParrotMigration());
    }

    private static byte[] encrypted(String key, String value) throws Exception {
        // encryptString returns Base64 text, and decoding it yields the raw bytes that the
        // keychain files hold.
        return Base64.decode(CipherHelper.encryptString(CipherHelper.defaultAlgorithm(), key, value), Base64.DEFAULT);
    }

    private static void write(File file, byte[] content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    @Test
    public void applicationStateFollowsTheActivities() {
        assertTrue(createBase(ParrotBase.create("app1")).isRight());
        ActivityController<android.app.Activity> activity = Robolectric.buildActivity(android.app.Activity.class);
        // After create and start the app counts as visible but not in the foreground. Only resume
        // makes it foreground, and pause followed by stop clears both states.
        activity.create().start();
        assertTrue(LifecycleHandler.isApplicationVisible());
        assertFalse(LifecycleHandler.isApplicationInForeground());
        activity.resume();
        assertTrue(LifecycleHandler.isApplicationInForeground());
        activity.pause().stop();
        assertFalse(LifecycleHandler.isApplicationInForeground());
        assertFalse(LifecycleHandler.isApplicationVisible());
    }
}
