package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.bridge.Bridge;
import jp.co.cyberagent.base.bridge.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Cocos side's part, with Robolectric as the Android host: the game's activity hands its
 * context to Bridge, sets the library up, and calls it as a game would, printing each answer. It
 * needs the stand-in server running (see README); not a test (surefire's patterns skip it):
 * {@code mvn -q test -Dtest=BridgeExample [-Dcabase.server=http://127.0.0.1:8088]}.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    private final Map<Integer, String> answers = new HashMap<>();
    private final Callback callback = new Callback() {
        @Override
        public void onResult(int callbackId, String result, String error) {
            String line = "callback " + callbackId + ": result=" + result + " error=" + error;
            System.out.println(line);
            answers.put(callbackId, line);
        }
    };

    /** The engine's loop: runs what is due on the main thread until the call with this id is answered. */
    private void awaitAnswer(int callbackId) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!answers.containsKey(callbackId) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!answers.containsKey(callbackId)) {
            System.out.println("callback " + callbackId + ": no answer");
        }
    }

    @Test
    public void run() throws InterruptedException {
        if (System.getProperty("cabase.server") == null) {
            System.setProperty("cabase.server", "http://127.0.0.1:8088");
        }
        Application app = RuntimeEnvironment.getApplication();
        // A device grants the manifest's normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        Bridge.setContext(activity);
        Bridge.init(1, "example:coin_100,coin_500", "example-mine", 1, callback);
        awaitAnswer(1);
        Bridge.registerDevice(2, callback);
        awaitAnswer(2);
        System.out.println("device id: " + Bridge.getDeviceId());
        Bridge.createUserToken(3, "example", callback);
        awaitAnswer(3);
        Bridge.checkUserToken(4, callback);
        awaitAnswer(4);
        Bridge.getUserId(5, callback);
        awaitAnswer(5);
        Bridge.createUserMigration(6, callback);
        awaitAnswer(6);
        Bridge.addActionLog(7, "start", "1", "player", true, new String[] {"title"}, 1, "top|menu",
                "{\"stage\":\"1\"}", callback);
        awaitAnswer(7);
        Bridge.createNotificationChannel(8, "cab_channel_id", NotificationManager.IMPORTANCE_DEFAULT, "example",
                false, false, false, callback);
        awaitAnswer(8);
        Bridge.registerLocalNotification(9, activity, 1, System.currentTimeMillis() + 60000, "Example",
                "Come back", android.R.drawable.ic_dialog_info, activity, callback);
        awaitAnswer(9);
        Bridge.setPurchaseActivity(10, activity, "key", callback);
        awaitAnswer(10);
        Bridge.getProducts(11, callback);
        awaitAnswer(11);
        Bridge.purchase(12, "coin_100", "example", callback);
        awaitAnswer(12);
        Bridge.clearPurchaseActivity();
    }
}
