/*
 * Shows scheduled notifications on devices below Android O. It handles each intent started by
 * NotificationAlarmBroadcastReceiver on the IntentService worker thread, posts the Notification
 * stored in the extras, and then releases the wake lock the receiver took. onCreate fetches the
 * NotificationManager, and the service lifecycle runs it before onHandleIntent.
 */
package jp.co.cyberagent.base.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class NotificationIntentService extends IntentService {
    private static final String TAG = NotificationIntentService.class.getSimpleName();
    private static final String EXTRA_NOTIFICATION = "extra_notification";
    private static final String EXTRA_CONTENT_TITLE = "extra_content_title";
    private static final String EXTRA_CONTENT_TEXT = "extra_content_text";

    private NotificationManager mNotificationManager;

    public NotificationIntentService() {
        super(NotificationIntentService.class.getSimpleName());
    }

    /**
     * Title and text are stored alongside the notification, but showNotification reads only the
     * notification.
     */
    static Intent createIntent(Context context, Notification notification, String title, String text) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        intent.putExtra(EXTRA_CONTENT_TITLE, title);
        intent.putExtra(EXTRA_CONTENT_TEXT, text);
        return intent;
    }

    private void showNotification(Bundle extras) {
        // A missing bundle or notification posts nothing, but the wake lock is still released in
        // onHandleIntent.
        if (extras == null) return;
        Notification notification = extras.getParcelable(EXTRA_NOTIFICATION);
        if (notification == null) return;
        // The id is the hash code of the unparceled Notification object rather than the alarm's
        // request code.
        mNotificationManager.notify(notification.hashCode(), notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "NotificationIntentService.onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The finally block releases the wake lock even if posting throws; without it the device
        // would be held awake.
        try {
            showNotification(intent.getExtras());
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
