/*
 * Tests the static Bridge entry points, which reply through a callback with a call id, a result
 * string and an error JSON string. Each call takes a fresh id from id(), and answer() waits for
 * the reply stored under the last id, kept in a concurrent map because replies may come from
 * another thread. Before every test, init grants a permission and runs Bridge.init with SHOP and
 * checks that the base is in staging. After every test, forgetActivity clears the purchase
 * activity and the owned purchases. The tests cover device and token calls, migrations and device
 * connect, action logs, purchases whose store ownership is set through OwnedPurchases, local
 * notifications, and how errors are encoded.
 */
package jp.co.cyberagent.base.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import com.android.billingclient.api.OwnedPurchases;
import com.android.billingclient.api.Purchase;

import jp.co.cyberagent.base.Base;
import jp.co.cyberagent.base.BaseTestSupport;
import jp.co.cyberagent.base.LogTableTest;
import jp.co.cyberagent.base.MineTest;
import jp.co.cyberagent.base.notification.Notifier;
import jp.co.cyberagent.base.parrot.Parrot;
import jp.co.cyberagent.base.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The engine's calls into Bridge, each answered through bridge.Callback. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends BaseTestSupport {

    /** One answer: the result and the error JSON. */
    static final class Answer {
        final String result;
        final String error;

        Answer(String result, String error) {
            this.result = result;
            this.error = error;
        }
    }

    /**
     * Holds one slot per call id, created on first touch by either the callback or the waiting
     * test, so it does not matter which arrives first.
     */
    private final Map<Integer, AtomicReference<Answer>> answers = new ConcurrentHashMap<>();
    private final Callback callback = new Callback() {
        @Override
        public void onResult(int callbackId, String result, String error) {
            // A reply is written into the slot for its id, and a later reply for the same id
            // replaces the earlier one.
            answer(callbackId).set(new Answer(result, error));
        }
    };
    /**
     * The last id handed out. answer() waits on it, so a test must read each answer before it
     * makes the next call.
     */
    private int lastId;

    private AtomicReference<Answer> answer(int callbackId) {
        return answers.computeIfAbsent(callbackId, id -> new AtomicReference<Answer>());
    }

    /** The id for the next call. */
    private int id() {
        return ++lastId;
    }

    /** Waits for the answer to the last call. */
    private Answer answer() {
        return waitFor(answer(lastId));
    }

    /**
     * Passed to init. The product ids coin_5 and coin_10 used by the purchase test appear in it,
     * and the error test builds a file name from it.
     */
    private static final String SHOP = "game:coin_5,coin_10";

    @Before
    public void init() {
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        Bridge.setContext(app);
        Bridge.init(id(), SHOP, "mine-bridge", 1, callback);
        // init answers with neither a result nor an error.
        Answer init = answer();
        assertNull(init.error);
        assertNull(init.result);
        assertEquals(Base.Environment.STAGING, Base.to().getEnvironment());
    }

    @After
    public void forgetActivity() {
        Bridge.clearPurchaseActivity();
        OwnedPurchases.clear();
    }

    private static Map<String, Object> json(String text) throws IOException {
        return JsonUtil.toObject(text, Map.class);
    }

    @SuppressWarnings("unchecked")
    private static Object user(String result, String field) throws IOException {
        return ((Map<String, Object>) json(result).get("user")).get(field);
    }

    private Answer ok() {
        Answer answer = answer();
        // The error text doubles as the assert message, so a failing call shows what went wrong.
        assertNull(answer.error, answer.error);
        return answer;
    }

    @Test
    public void initAnswersOnceAndGettersFollowTheAccount() throws IOException {
        Bridge.init(id(), "other", "other", 0, callback);
        assertNotNull("a second init answers at once", answer(lastId).get());
        // Before any registration there is no device id, device token or advertising id, and ad
        // tracking reads as off.
        assertNull(Bridge.getDeviceId());
        assertFalse(Bridge.deviceTokenExists());
        assertNull(Bridge.getAdvertisingId());
        assertFalse(Bridge.isAdTrackingEnabled());

        Bridge.registerDevice(id(), callback);
        ok();
        assertTrue(Bridge.deviceTokenExists());
        assertNotNull(Bridge.getDeviceId());
        assertNull(Bridge.getUserToken());

        Bridge.createUserToken(id(), "bridge", callback);
        // Results arrive as JSON text, and the token in the user object should match the one
        // getUserToken now holds.
        String token = (String) user(ok().result, "token");
        assertEquals(token, Bridge.getUserToken());
        Bridge.purgeUserToken();
        assertNull(Bridge.getUserToken());
    }

    @Test
    public void tokenCallsAnswerWithTheUserAndAnExpiredTokenIs408() throws IOException {
        Bridge.registerDevice(id(), callback);
        ok();
        Bridge.createUserToken(id(), null, callback);
        ok();
        Bridge.checkUserToken(id(), callback);
        // A valid token check answers with a null result and no error.
        assertNull(ok().result);
        Bridge.updateDevice(id(), callback);
        ok();
        Bridge.getUserId(id(), callback);
        assertNotNull(user(ok().result, "uid"));

        Bridge.resetUserToken(id(), callback);
        String reset = (String) user(ok().result, "token");
        assertEquals(reset, Bridge.getUserToken());
        expireOnServer(reset);
        Bridge.checkUserToken(id(), callback);
        // Once the server expires the token, the check's error JSON has code 408 and message
        // api.expired. The parsed map holds the code as a double, hence the comparison with 408.0.
        Map<String, Object> expired = json(answer().error);
        assertEquals(408.0, expired.get("code"));
        assertEquals("api.expired", expired.get("message"));
    }

    /** Plays another device: registers a new one and creates its own user. */
    private void switchToNewDevice() {
        // Registers through Parrot directly, then purges and creates a user through Bridge, so the
        // calls that follow run as a new user on a new device.
        await(Parrot.to().registerDevice());
        Bridge.purgeUserToken();
        Bridge.createUserToken(id(), null, callback);
        ok();
    }

    @Test
    public void migrationAndDeviceConnectCalls() throws IOException {
        Bridge.registerDevice(id(), callback);
        ok();
        Bridge.createUserToken(id(), null, callback);
        ok();
        Bridge.getUserId(id(), callback);
        Object account = user(ok().result, "uid");

        Bridge.createUserMigration(id(), callback);
        // The user migration key is the token field of the migration object in the create answer.
        String key = (String) ((Map<?, ?>) json(ok().result).get("migration")).get("token");
        switchToNewDevice();
        Bridge.applyUserMigration(id(), key, callback);
        assertNotNull(user(ok().result, "token"));

        Bridge.createAccountMigration(id(), "someone", "secret", callback);
        ok();
        switchToNewDevice();
        Bridge.applyAccountMigration(id(), "someone", "secret", callback);
        ok();
        Bridge.createAmebaMigration(id(), "ameba", false, callback);
        ok();
        switchToNewDevice();
        Bridge.applyAmebaMigration(id(), "ameba", callback);
        ok();
        Bridge.createGoogleMigration(id(), "google", false, callback);
        ok();
        switchToNewDevice();
        Bridge.applyGoogleMigration(id(), "google", callback);
        ok();
        Bridge.createGooglePlayMigration(id(), "play", false, callback);
        ok();
        Bridge.checkGooglePlayMigration(id(), "play", callback);
        ok();
        switchToNewDevice();
        Bridge.applyGooglePlayMigration(id(), "play", callback);
        ok();
        Bridge.getUserId(id(), callback);
        // After the chain of migrations, the uid is the first account's again.
        assertEquals(account, user(ok().result, "uid"));
        Bridge.createGooglePlayMigration(id(), "play2", false, callback);
        ok();
        Bridge.removeGooglePlayMigration(id(), "play2", true, callback);
        ok();

        Bridge.createDeviceConnect(id(), "me", "pw", callback);
        // The device connect key in the create answer should match the key Bridge stores.
        String connectKey = (String) ((Map<?, ?>) json(ok().result).get("migration")).get("key");
        assertEquals(connectKey, Bridge.getDeviceConnectKey());
        Bridge.checkDeviceConnect(id(), callback);
        ok();
        Bridge.addDeviceConnect(id(), callback);
        ok();
        Bridge.removeDeviceConnect(id(), callback);
        ok();
        switchToNewDevice();
        Bridge.applyDeviceConnect(id(), "me", "pw", callback);
        assertNotNull(user(ok().result, "token"));
        Bridge.checkMigrationKeyDeviceConnect(id(), callback);
        ok();
        Bridge.switchDeviceConnect(id(), callback);
        assertNotNull(user(ok().result, "token"));
        // removeDeviceConnectKey acts locally and sends no answer, and the stored key becomes an
        // empty string.
        Bridge.removeDeviceConnectKey();
        assertEquals("", Bridge.getDeviceConnectKey());
    }

    @Test
    public void actionLogCarriesItsContentsAndPages() {
        // Emptying the log tables first lets logsOf find these entries at index 0.
        LogTableTest.emptyTables(app);
        Bridge.registerDevice(id(), callback);
        ok();
        Bridge.addActionLog(id(), "tap", "3", "player1", true, new String[] {"shop"}, 1, "top|list",
                "{\"item\":\"sword\"}", callback);
        Answer logged = ok();
        assertNull(logged.result);
        // A contents string that is not valid JSON is still logged, but with empty contents.
        Bridge.addActionLog(id(), "bad", "3", "player1", false, null, 2, null, "{not json", callback);
        ok();

        Map<String, Object> tap = MineTest.logsOf("mine-bridge", "tap").get(0);
        assertEquals("sword", MineTest.get(tap, "contents.item"));
        assertEquals("top|list", MineTest.get(tap, "page.page_id"));
        // The schema is the event name and the second argument joined by a slash.
        assertEquals("tap/3", tap.get("schema"));
        assertTrue(((Map<?, ?>) MineTest.logsOf("mine-bridge", "bad").get(0).get("contents")).isEmpty());
    }

    @Test
    public void purchaseCallsAnswerWithTheBillingErrors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Bridge.purchase(id(), "coin_5", "payload", callback);
        // With no purchase activity set, purchase fails at once with this message.
        assertEquals("purchase activity is invalid.", json(answer().error).get("message"));

        Bridge.registerDevice(id(), callback);
        ok();
        Bridge.createUserToken(id(), null, callback);
        ok();
        Bridge.setPurchaseActivity(id(), activity, "key", callback);
        // Setting the activity with a key answers the string true.
        assertEquals("true", ok().result);
        Bridge.getProducts(id(), callback);
        List<?> products = JsonUtil.toObject(ok().result, List.class);
        // getProducts answers with a JSON list of product maps, read here by their productId
        // field.
        assertEquals("coin_10", ((Map<?, ?>) products.get(0)).get("productId"));
        Bridge.getGameProducts(id(), callback);
        ok();

        Bridge.purchase(id(), "coin_5", "payload", callback);
        // Each purchase form ends with the billing result user.canceled in its error message.
        assertEquals("billing.response.result.user.canceled", json(answer().error).get("message"));
        Bridge.purchaseGame(id(), "coin_5", "payload", callback);
        assertEquals("billing.response.result.user.canceled", json(answer().error).get("message"));
        Bridge.purchaseGame(id(), "coin_5", "payload", "postback", callback);
        assertEquals("billing.response.result.user.canceled", json(answer().error).get("message"));

        // What purchaseGame would hand the game for a paid purchase, consumed through consumeGame:
        // the store refuses what it does not own.
        Purchase purchase = OwnedPurchases.purchase("coin_5", "token-1");
        // Builds the JSON a game would hold for a coin_5 purchase, from the Purchase wrapper and
        // its product.
        String purchaseData = JsonUtil.toJson(new jp.co.cyberagent.base.parrot.util.Purchase(purchase,
                Parrot.to().getProductById("coin_5")));
        Bridge.consumeGame(id(), purchaseData, callback);
        // consumeGame is refused with item.not.owned until OwnedPurchases marks the token as
        // owned, and then it answers true.
        assertEquals("billing.response.result.item.not.owned", json(answer().error).get("message"));
        OwnedPurchases.own("coin_5", "token-1");
        Bridge.consumeGame(id(), purchaseData, callback);
        assertEquals("true", ok().result);

        Bridge.clearGamePurchaseActivity();
        Bridge.setGamePurchaseActivity(id(), activity, "", callback);
        // An empty key is rejected with required.argument.empty.
        assertEquals("required.argument.empty", json(answer().error).get("message"));
        Bridge.clearPurchaseActivity();
        // Clearing the purchase activity makes consumeGame fail with the same message purchase
        // gave before any activity was set.
        Bridge.consumeGame(id(), purchaseData, callback);
        assertEquals("purchase activity is invalid.", json(answer().error).get("message"));
    }

    @Test
    public void notificationCalls() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bridge.createNotificationChannel(id(), "cab_channel_id", NotificationManager.IMPORTANCE_HIGH, "group", false, false, false, callback);
        // Each channel call answers with the created channel's id: Notifier.CHANNEL_ID for the
        // first form and news for the second.
        assertEquals(Notifier.CHANNEL_ID, ok().result);
        Bridge.createNotificationChannel(id(), "news", "News", NotificationManager.IMPORTANCE_LOW, true, "about news",
                null, null, 0, false, false, false, callback);
        assertEquals("news", ok().result);

        long at = System.currentTimeMillis() + 60000;
        int icon = android.R.drawable.ic_dialog_info;
        Bridge.registerLocalNotification(id(), app, 1, at, "a", "a", icon, activity, callback);
        ok();
        Bridge.registerLocalNotification(id(), app, 2, at, "b", "b", icon, activity, true, false, true, callback);
        ok();
        Bridge.registerLocalNotification(id(), app, 3, at, "c", "c", icon, activity, false, false, false, "news", callback);
        ok();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each registered notification schedules one alarm, and cancelling by id takes the count
        // from 3 to 2 to 0.
        assertEquals(3, alarms.getScheduledAlarms().size());
        Bridge.cancelLocalNotification(1);
        assertEquals(2, alarms.getScheduledAlarms().size());
        Bridge.cancelLocalNotifications(new int[] {2, 3});
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void errorsCrossAsJsonAndAnIoExceptionCarriesItsMessage() throws IOException {
        Bridge.checkUserToken(id(), callback);
        // Without a registered device, the error JSON carries domain localhost, code 401 and
        // api.device.empty.
        Map<String, Object> noDevice = json(answer().error);
        assertEquals("localhost", noDevice.get("domain"));
        assertEquals(401.0, noDevice.get("code"));
        assertEquals("api.device.empty", noDevice.get("message"));

        Bridge.registerDevice(id(), callback);
        ok();
        // The token cannot be saved where a directory stands in the way.
        assertTrue(app.getFileStreamPath("stg_" + SHOP + "_ut").mkdirs());
        Bridge.createUserToken(id(), null, callback);
        // The failed save comes back as code 500, with a message that contains the exception's
        // text naming FileNotFoundException.
        Map<String, Object> failed = json(answer().error);
        assertEquals(500.0, failed.get("code"));
        assertTrue(String.valueOf(failed.get("message")), String.valueOf(failed.get("message")).contains("FileNotFoundException"));
    }
}
