/*
 * Schedules a prebuilt notification for a wall-clock time on devices below Android O, and shows it
 * when the alarm fires. notifyAt packs the notification, title and text into an intent aimed at
 * this receiver. setAlarm wraps that intent in a broadcast PendingIntent keyed by the request code
 * and registers it with AlarmManager. When the alarm fires, onReceive unpacks the extras and
 * starts NotificationIntentService through startWakefulService. cancelAlarm rebuilds a matching
 * PendingIntent from the same request code to remove the alarm.
 */
package jp.co.cyberagent.base.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class NotificationAlarmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = NotificationAlarmBroadcastReceiver.class.getSimpleName();
    /**
     * The notifyAt overload without a request code always uses 0, so each alarm scheduled through
     * it replaces the one before it.
     */
    private static final int DEFAULT_REQUEST_CODE = 0;
    /**
     * createIntent writes these keys and onReceive reads them back; they are the same strings
     * NotificationIntentService reads.
     */
    private static final String EXTRA_NOTIFICATION = "extra_notification";
    private static final String EXTRA_CONTENT_TITLE = "extra_content_title";
    private static final String EXTRA_CONTENT_TEXT = "extra_content_text";

    public NotificationAlarmBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive context=" + context.toString() + ", intent=" + intent.toString());
        // On O and later this receiver does nothing, and NotificationAlarmBroadcastReceiverForO
        // handles those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The intent is expected to come from createIntent, so the notification, title and
            // text extras are present.
            Bundle extras = intent.getExtras();
            // startWakefulService takes a wake lock before it starts the service, so the device
            // stays awake until the service calls completeWakefulIntent.
            startWakefulService(context, NotificationIntentService
                    .createIntent(context, extras.getParcelable(EXTRA_NOTIFICATION),
                            extras.getString(EXTRA_CONTENT_TITLE), extras.getString(EXTRA_CONTENT_TEXT)));
        }
    }

    /**
     * Each call returns a new instance; instances hold no fields, so it does not matter which one
     * schedules or cancels.
     */
    public static NotificationAlarmBroadcastReceiver to() {
        return new NotificationAlarmBroadcastReceiver();
    }

    private static AlarmManager getAlarm(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes a sleeping device.
     */
    public void setAlarm(Context context, int requestCode, long timeMsec, Intent intent) {
        getAlarm(context).set(AlarmManager.RTC_WAKEUP,
                timeMsec, getOperation(context, requestCode, intent));
    }

    public void cancelAlarm(Context context, int requestCode) {
        getAlarm(context).cancel(getOperation(context, requestCode));
    }

    /**
     * Builds a bare intent for this class. PendingIntent matching ignores extras, so with the same
     * request code this finds the alarm set by notifyAt; cancelAlarm(ctx, 5) removes the alarm
     * from notifyAt(ctx, 5, ...).
     */
    public PendingIntent getOperation(Context context, int requestCode) {
        return getOperation(context, requestCode, new Intent(context, this.getClass()));
    }

    private PendingIntent getOperation(Context context, int requestCode, Intent intent) {
        // FLAG_UPDATE_CURRENT swaps in the new extras when a matching PendingIntent exists, so
        // rescheduling under one request code delivers the newest notification. FLAG_IMMUTABLE
        // stops whoever sends the PendingIntent from altering it.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent createIntent(Context context, Notification notification, String title, String text) {
        Intent intent = new Intent(context, this.getClass());
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        intent.putExtra(EXTRA_CONTENT_TITLE, title);
        intent.putExtra(EXTRA_CONTENT_TEXT, text);
        return intent;
    }

    /**
     * request is the PendingIntent request code, and the same number must later be passed to
     * cancelAlarm.
     */
    public void notifyAt(Context context, int request, Notification notification, long timeMillis,
                         String title, String text) {
        setAlarm(context, request, timeMillis, createIntent(context, notification, title, text));
    }

    public void notifyAt(Context context, Notification notification, long timeMillis, String title,
                         String text) {
        notifyAt(context, DEFAULT_REQUEST_CODE, notification, timeMillis, title, text);
    }
}
