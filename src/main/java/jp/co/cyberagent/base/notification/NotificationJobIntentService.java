/*
 * Shows scheduled notifications on Android O and later. NotificationAlarmBroadcastReceiverForO
 * builds the work intent with createIntent and queues it with enqueueWork. JobIntentService later
 * calls onHandleWork on a background thread, which posts the stored Notification under the request
 * code carried in the extras. The NotificationManager comes from onCreate, which runs before any
 * work is handled.
 */
package jp.co.cyberagent.base.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class NotificationJobIntentService extends JobIntentService {
    private static final String TAG = NotificationJobIntentService.class.getSimpleName();

    private static final String EXTRA_NOTIFICATION = "extra_notification";
    private static final String EXTRA_CONTENT_TITLE = "extra_content_title";
    private static final String EXTRA_CONTENT_TEXT = "extra_content_text";
    private static final String EXTRA_REQUEST_CODE = "extra_request_code";
    private static final String EXTRA_NOTIFICATION_CHANNEL = "extra_notification_channel";

    private NotificationManager mNotificationManager;

    /**
     * The request code stored here becomes the notification id in showNotification.
     */
    static Intent createIntent(Context context, Notification notification, String title, String text, int requestCode) {
        Intent intent = new Intent(context, NotificationJobIntentService.class);
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        intent.putExtra(EXTRA_CONTENT_TITLE, title);
        intent.putExtra(EXTRA_CONTENT_TEXT, text);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return intent;
    }

    /**
     * Adds the channel on top of the five-argument intent; showNotification does not read it back.
     */
    @TargetApi(Build.VERSION_CODES.O)
    static Intent createIntent(Context context, Notification notification, String title, String text, NotificationChannel channel, int requestCode) {
        Intent intent = createIntent(context, notification, title, text, requestCode);
        intent.putExtra(EXTRA_NOTIFICATION_CHANNEL, channel);
        return intent;
    }

    /**
     * Reorders the arguments for JobIntentService's static enqueueWork, which takes the service
     * class and job id before the intent.
     */
    public static void enqueueWork(Context context, Intent intent, int jobId) {
        enqueueWork(context, NotificationJobIntentService.class, jobId, intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showNotification(Bundle extras) {
        // A null bundle is logged and dropped, with no notification posted.
        if (extras == null) {
            Log.w(TAG, "bundle is null.");
            return;
        }
        Notification notification = extras.getParcelable(EXTRA_NOTIFICATION);
        if (notification == null) return;
        // With request code 3, the call is notify(3, n); a later notification also posted under 3
        // replaces it, and NotificationManager.cancel(3) removes it.
        int requestCode = extras.getInt(EXTRA_REQUEST_CODE);
        mNotificationManager.notify(requestCode, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // showNotification uses O-only API, so earlier versions skip the work entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) showNotification(intent.getExtras());
    }
}
