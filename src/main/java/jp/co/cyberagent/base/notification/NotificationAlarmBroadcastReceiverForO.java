/*
 * Schedules a prebuilt notification on Android O and later, using an exact alarm that may fire
 * while the device idles, and delivers it through NotificationJobIntentService. The channel-aware
 * notifyAt also stores the NotificationChannel and the request code in the alarm intent. When the
 * alarm fires, onReceive copies every extra into a work intent and enqueues it. The request code
 * then reaches the service, which uses it as the notification id. The overloads without a channel
 * never write the request-code extra, so onReceive reads 0 for them.
 */
package jp.co.cyberagent.base.notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class NotificationAlarmBroadcastReceiverForO extends BroadcastReceiver {
    private static final String TAG = NotificationAlarmBroadcastReceiverForO.class.getSimpleName();
    private static final int DEFAULT_REQUEST_CODE = 0;
    private static final String EXTRA_NOTIFICATION = "extra_notification";
    private static final String EXTRA_CONTENT_TITLE = "extra_content_title";
    private static final String EXTRA_CONTENT_TEXT = "extra_content_text";
    private static final String EXTRA_NOTIFICATION_CHANNEL = "extra_notification_channel";
    /**
     * The request code is carried in the intent because the broadcast itself does not tell
     * onReceive which PendingIntent fired.
     */
    private static final String EXTRA_REQUEST_CODE = "extra_request_code";

    public NotificationAlarmBroadcastReceiverForO() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive context=" + context.toString() + ", intent=" + intent.toString());
        // Below O this receiver does nothing; NotificationAlarmBroadcastReceiver covers those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle extras = intent.getExtras();
            // getInt returns 0 when the extra is missing, which is the case for the notifyAt
            // overloads without a channel.
            int requestCode = extras.getInt(EXTRA_REQUEST_CODE);
            // Every item is queued under job id 1; JobIntentService expects a single, fixed job id
            // for each service class.
            NotificationJobIntentService.enqueueWork(context, NotificationJobIntentService
                            .createIntent(context, extras.getParcelable(EXTRA_NOTIFICATION),
                                    extras.getString(EXTRA_CONTENT_TITLE), extras.getString(EXTRA_CONTENT_TEXT),
                                    extras.getParcelable(EXTRA_NOTIFICATION_CHANNEL), requestCode),
                    1);
        }
    }

    public static NotificationAlarmBroadcastReceiverForO to() {
        return new NotificationAlarmBroadcastReceiverForO();
    }

    private static AlarmManager getAlarm(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void setAlarm(Context context, int requestCode, long timeMsec, Intent intent) {
        // setExactAndAllowWhileIdle fires at the given time even while the device idles, unlike
        // the plain set used before O. RTC_WAKEUP wakes a sleeping device for it.
        getAlarm(context).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                timeMsec, getOperation(context, requestCode, intent));
    }

    /**
     * The bare intent from getOperation matches the scheduled one by component and request code,
     * because extras play no part in PendingIntent matching.
     */
    public void cancelAlarm(Context context, int requestCode) {
        getAlarm(context).cancel(getOperation(context, requestCode));
    }

    public PendingIntent getOperation(Context context, int requestCode) {
        return getOperation(context, requestCode, new Intent(context, this.getClass()));
    }

    private PendingIntent getOperation(Context context, int requestCode, Intent intent) {
        // FLAG_UPDATE_CURRENT lets a reschedule under the same request code replace the stored
        // extras, and FLAG_IMMUTABLE keeps the intent from being modified by its sender.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Writes only the notification, title and text; the channel and the request code are added by
     * the six-argument overload.
     */
    private Intent createIntent(Context context, Notification notification, String title, String text) {
        Intent intent = new Intent(context, this.getClass());
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        intent.putExtra(EXTRA_CONTENT_TITLE, title);
        intent.putExtra(EXTRA_CONTENT_TEXT, text);
        return intent;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void notifyAt(Context context, int request, Notification notification, long timeMillis,
                         String title, String text) {
        // The request-code extra is not written here, so the notification is later shown under id
        // 0 whatever request is.
        setAlarm(context, request, timeMillis, createIntent(context, notification, title, text));
    }

    public void notifyAt(Context context, Notification notification, long timeMillis, String title,
                         String text) {
        notifyAt(context, DEFAULT_REQUEST_CODE, notification, timeMillis, title, text);
    }

    /**
     * Layers the channel and the request code on top of the four-extra intent; the keys match the
     * ones onReceive reads.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Intent createIntent(Context context, Notification notification, String title, String text,
                                NotificationChannel channel, int requestCode) {
        Intent intent = createIntent(context, notification, title, text);
        intent.putExtra(EXTRA_NOTIFICATION_CHANNEL, channel);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return intent;
    }

    /**
     * request is used twice: as the PendingIntent request code and as the id sent to the service.
     * With request 7, the alarm is keyed 7, the notification is posted with id 7, and
     * cancelAlarm(ctx, 7) removes the pending alarm.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void notifyAt(Context context, int request, Notification notification, long timeMillis,
                         String title, String text, NotificationChannel channel) {
        setAlarm(context, request, timeMillis, createIntent(context, notification, title, text, channel, request));
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void notifyAt(Context context, Notification notification, long timeMillis, String title, String text,
                         NotificationChannel channel) {
        // Uses request code 0, so successive calls replace one another's alarm and share
        // notification id 0.
        notifyAt(context, DEFAULT_REQUEST_CODE, notification, timeMillis, title, text, channel);
    }
}
