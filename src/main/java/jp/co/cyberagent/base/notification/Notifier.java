/*
 * Schedules local notifications for a given Date and manages notification channels as a Plugin.
 * sendNotification checks for the WAKE_LOCK permission. On O and later it resolves the channel id
 * against the registered channels, builds with Notification.Builder and schedules through
 * NotificationAlarmBroadcastReceiverForO. Below O it builds with NotificationCompat and schedules
 * through NotificationAlarmBroadcastReceiver. onStart must run first, because it sets the
 * version-specific manager that the cancel methods and channel lookup use; results reach the
 * caller through Callback as Either values.
 */
package jp.co.cyberagent.base.notification;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Date;
import java.util.List;

import jp.co.cyberagent.base.Base;
import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.Plugin;
import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.util.BLog;

public class Notifier extends Plugin {
    private static final boolean IS_BYPASS_DND = false;
    private static final String TAG = Notifier.class.getSimpleName();
    /**
     * A null group makes the short createNotificationChannel skip group creation, since that step
     * needs both an id and a name.
     */
    private static final String GROUP = null;
    /**
     * Blue LED that is on for 1000 ms and off for 1000 ms; it is applied only to
     * NotificationCompat builders.
     */
    private static final int NOTIFY_LED_COLOR = Color.BLUE;
    private static final int NOTIFY_LED_DURATION = 1000;
    private static final int LOCK_SCREEN_VISIBILITY = Notification.VISIBILITY_PRIVATE;
    /**
     * Used whenever sendNotification gets a null or empty channel id, and by the short
     * createNotificationChannel, so a channel created there is the one the default send path
     * finds.
     */
    public static final String CHANNEL_ID = "cab_channel_id";
    private static final int DEFAULT_REQUEST_CODE = 0;
    /**
     * These three values form the pattern {0, 1000, 0}: start at once, vibrate for 1 s, then pause
     * for 0 ms.
     */
    private static final long NOTIFY_VIBRATION_OFFSET = 0;
    private static final long NOTIFY_VIBRATION_DURATION = 1000;
    private static final long NOTIFY_VIBRATION_STOP_DURATION = 0;

    /**
     * Only one of the two managers is set, depending on the SDK level; every method that uses them
     * checks the same condition.
     */
    private NotificationManager mNotificationManager;
    private NotificationManagerCompat mNotificationManagerCompat;

    private Notifier() {
    }

    public static @NonNull
    Notifier create() {
        return new Notifier();
    }

    /**
     * Returns the instance held by Plugin, while create builds a new one.
     */
    public static @NonNull
    Notifier to() {
        return Plugin.getPlugin(Notifier.class);
    }

    @NonNull
    @Override
    protected Async<Void, AsyncException> onStart(Context context, Base base) {
        // On O and later the framework manager is needed for channel APIs; below O the compat
        // manager covers cancelling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            mNotificationManagerCompat = NotificationManagerCompat.from(context);
        }
        return super.onStart(context, base);
    }

    public void sendNotification(@NonNull Context context, int requestCode, Date date, String title, String text, @DrawableRes int icon, Activity activity, boolean isDefaultSound, boolean isLed, boolean isImportant, String channelId, Callback<Integer, ApiException> callback) {
        BLog.d(TAG, "sendNotification date=" + date + ", context=" + context.toString() + ", activity=" + activity.toString());
        // Without WAKE_LOCK the callback gets a FORBIDDEN error, and nothing is built or
        // scheduled.
        if (context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            callback(callback, Either.left(new ApiException(ApiErrorCode.Status.FORBIDDEN, "permission.not.granted", "localhost")));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null or empty channel id falls back to CHANNEL_ID.
            channelId = channelId == null || channelId.isEmpty() ? CHANNEL_ID : channelId;
            // An id with no registered channel yields BAD_REQUEST and schedules nothing, so the
            // channel must be created before sending.
            int index = findChannel(channelId);
            if (index != -1) {
                // The registered id is used, which may differ in case from the one given.
                channelId = mNotificationManager.getNotificationChannels().get(index).getId();
                sendNotificationForO(context, requestCode, date, title, text, icon, activity, isDefaultSound, isLed, isImportant, channelId);
                // right(0) reports that the alarm was set, not that the notification was shown;
                // the value is always 0.
                callback(callback, Either.right(0));
            } else {
                callback(callback, Either.left(new ApiException(ApiErrorCode.Status.BAD_REQUEST, "unknown", "localhost")));
            }
        } else {
            // Below O the channel id is ignored and no channel lookup happens.
            sendNotificationForN(context, requestCode, date, title, text, icon, activity, isDefaultSound, isLed, isImportant);
            callback(callback, Either.right(0));
        }
    }

    /**
     * Returns the index of the first channel whose id matches ignoring case, or -1 when the id is
     * null or empty, the list is null or empty, or nothing matches. For example, if "Alerts" is
     * registered, asking for "alerts" returns its index.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private int findChannel(String channelId) {
        List<NotificationChannel> list = mNotificationManager.getNotificationChannels();
        if (channelId != null && !channelId.isEmpty()) {
            if (list == null || list.size() <= 0) return -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equalsIgnoreCase(channelId)) return i;
            }
        }
        return -1;
    }

    private void sendNotificationForN(@NonNull Context context, int requestCode, Date date, String title, String text, @DrawableRes int icon, Activity activity, boolean isDefaultSound, boolean isLed, boolean isImportant) {
        // Built without a channel, since channels do not exist below O; the notification is built
        // now and displayed later, when the alarm fires.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        setBuilder(builder, context, icon, date, isDefaultSound, isLed, isImportant, requestCode, activity, title, text);
        Notification notification = builder.build();
        // date must be non-null; getTime gives epoch milliseconds, the unit the RTC_WAKEUP alarm
        // expects.
        long timeMillis = date.getTime();
        NotificationAlarmBroadcastReceiver.to().notifyAt(context, requestCode, notification, timeMillis, title, text);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void sendNotificationForO(@NonNull Context context, int requestCode, Date date, String title, String text, @DrawableRes int icon, Activity activity, boolean isDefaultSound, boolean isLed, boolean isImportant, String channelId) {
        // The resolved channel id goes to the builder, and the matching NotificationChannel object
        // is looked up by that id and passed along with the alarm.
        Notification.Builder builder = new Notification.Builder(context, channelId);
        setBuilder(builder, context, icon, date, isDefaultSound, isLed, isImportant, requestCode, activity, title, text);
        Notification notification = builder.build();
        long timeMillis = date.getTime();
        NotificationAlarmBroadcastReceiverForO.to().notifyAt(context, requestCode, notification, timeMillis, title, text, mNotificationManager.getNotificationChannel(channelId));
    }

    /**
     * Configures either a {@link Notification.Builder} or a {@link NotificationCompat.Builder}.
     */
    private static <T> void setBuilder(@NonNull T builder, @NonNull Context context, @DrawableRes int icon,
                                       @NonNull Date date, boolean isDefaultSound, boolean isLed, boolean isImportant,
                                       int requestCode, @NonNull Activity activity, @NonNull String title, @NonNull String text) {
        // T is generic because the two builder types share no supertype; each step branches on
        // instanceof, and anything that is not a Notification.Builder is cast to
        // NotificationCompat.Builder.
        if (builder instanceof Notification.Builder) {
            Notification.Builder b = ((Notification.Builder) builder);
            // The package name first fills the ticker, title and text; a non-empty title and text
            // override them further down.
            b.setTicker(context.getPackageName())
                    .setContentTitle(context.getPackageName())
                    .setContentText(context.getPackageName())
                    .setWhen(date.getTime())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setSmallIcon(icon);

            // setShowWhen is only called from N onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                b.setShowWhen(true);
            }
        } else {
            NotificationCompat.Builder b = ((NotificationCompat.Builder) builder);
            b.setTicker(context.getPackageName())
                    .setContentTitle(context.getPackageName())
                    .setContentText(context.getPackageName())
                    .setWhen(date.getTime())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setSmallIcon(icon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                b.setShowWhen(true);
            }
        }

        if (isDefaultSound) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (builder instanceof Notification.Builder) {
                ((Notification.Builder) builder).setSound(soundUri);
            } else {
                ((NotificationCompat.Builder) builder).setSound(soundUri);
            }
        }

        // The LED is set only on the compat builder; on O and later, lights come from the
        // channel's enableLights in createNotificationChannel.
        if (isLed && builder instanceof NotificationCompat.Builder) {
            ((NotificationCompat.Builder) builder).setDefaults(NotificationCompat.DEFAULT_LIGHTS).setLights(NOTIFY_LED_COLOR, NOTIFY_LED_DURATION, NOTIFY_LED_DURATION);
        }

        // TextUtils.isEmpty treats null and "" alike, so either one leaves the package name in
        // place.
        if (!TextUtils.isEmpty(title)) {
            if (builder instanceof Notification.Builder) {
                Notification.Builder b = ((Notification.Builder) builder);
                b.setTicker(title);
                b.setContentTitle(title);
            } else {
                NotificationCompat.Builder b = ((NotificationCompat.Builder) builder);
                b.setTicker(title);
                b.setContentTitle(title);
            }
        }

        if (!TextUtils.isEmpty(text)) {
            if (builder instanceof Notification.Builder) {
                ((Notification.Builder) builder).setContentText(text);
            } else {
                ((NotificationCompat.Builder) builder).setContentText(text);
            }
        }

        // Only the activity's class is used: tapping starts or reorders that activity, not the
        // given instance.
        Intent intent = new Intent(context, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent for the same request code and
        // activity, so only the newest notification under a given code keeps a working tap action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (builder instanceof Notification.Builder) {
            ((Notification.Builder) builder).setContentIntent(pendingIntent);
        } else {
            ((NotificationCompat.Builder) builder).setContentIntent(pendingIntent);
        }

        // Important notifications reuse the tap PendingIntent as a full-screen intent, marked high
        // priority by the true argument.
        if (isImportant) {
            if (builder instanceof Notification.Builder) {
                ((Notification.Builder) builder).setFullScreenIntent(pendingIntent, true);
            } else {
                ((NotificationCompat.Builder) builder).setFullScreenIntent(pendingIntent, true);
            }
        }
    }

    /**
     * Uses request code 0, no sound, LED or full-screen, and a null channel, which resolves to
     * CHANNEL_ID on O and later.
     */
    public void sendNotification(@NonNull Context context, Date date, String title, String text, @DrawableRes int icon, Activity activity, Callback<Integer, ApiException> callback) {
        sendNotification(context, DEFAULT_REQUEST_CODE, date, title, text, icon, activity, false, false, false, null, callback);
    }

    public void sendNotification(@NonNull Context context, int requestCode, Date date, String title, String text, @DrawableRes int icon, Activity activity, Callback<Integer, ApiException> callback) {
        sendNotification(context, requestCode, date, title, text, icon, activity, false, false, false, null, callback);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void sendNotification(@NonNull Context context, Date date, String title, String text, @DrawableRes int icon, Activity activity, String channelId, Callback<Integer, ApiException> callback) {
        sendNotification(context, DEFAULT_REQUEST_CODE, date, title, text, icon, activity, false, false, false, channelId, callback);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void sendNotification(@NonNull Context context, int requestCode, Date date, String title, String text, @DrawableRes int icon, Activity activity, String channelId, Callback<Integer, ApiException> callback) {
        sendNotification(context, requestCode, date, title, text, icon, activity, false, false, false, channelId, callback);
    }

    /**
     * Removes notifications already on screen; pending alarms are left alone, and
     * cancelSendingNotification handles those.
     */
    public void cancelAllShownNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.cancelAll();
        } else {
            mNotificationManagerCompat.cancelAll();
        }
    }

    /**
     * On O and later the job service posts under the request code, so passing that same number
     * removes the notification.
     */
    public void cancelShownNotification(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.cancel(requestCode);
        } else {
            mNotificationManagerCompat.cancel(requestCode);
        }
    }

    /**
     * Removes only the pending alarm for this request code; a notification already shown stays
     * visible.
     */
    public void cancelSendingNotification(Context context, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationAlarmBroadcastReceiverForO.to().cancelAlarm(context, requestCode);
        } else {
            NotificationAlarmBroadcastReceiver.to().cancelAlarm(context, requestCode);
        }
    }

    /**
     * Creates a channel, or updates one whose id matches ignoring case. A match keeps its
     * registered id and gets the new name and importance, and then both cases receive every
     * remaining setting before createNotificationChannel registers them. On success the callback
     * gets the registered channel id.
     */
    public void createNotificationChannel(@NonNull String channelId, @NonNull String channelName, int importance, boolean byPassDnd, String description, String groupId, String groupName, int visibility, boolean isShowBadge, boolean isVibration, boolean isLed, Callback<String, ApiException> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager != null) {
                NotificationChannel channel = null;
                List<NotificationChannel> list = mNotificationManager.getNotificationChannels();
                if (list.size() > 0) {
                    for (NotificationChannel it : list) {
                        if (it.getId().equalsIgnoreCase(channelId)) {
                            channel = it;
                            channel.setName(channelName);
                            channel.setImportance(importance);
                            break;
                        }
                    }
                }

                if (channel == null) {
                    // A new channel takes channelId exactly as given, and that spelling is what
                    // findChannel later compares against.
                    channel = new NotificationChannel(channelId, channelName, importance);
                }
                channel.setBypassDnd(byPassDnd);
                if (description != null) {
                    channel.setDescription(description);
                }
                // The group is created or updated before the channel refers to it, and only when
                // both its id and name are non-null.
                if (groupId != null && groupName != null) {
                    mNotificationManager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
                    channel.setGroup(groupId);
                }
                channel.setLockscreenVisibility(visibility);
                channel.setShowBadge(isShowBadge);
                channel.enableVibration(isVibration);
                if (isVibration) {
                    channel.setVibrationPattern(new long[]{NOTIFY_VIBRATION_OFFSET, NOTIFY_VIBRATION_DURATION, NOTIFY_VIBRATION_STOP_DURATION});
                }
                // Lights are only switched on here; a false isLed leaves an updated channel's
                // light setting as it was.
                if (isLed) channel.enableLights(true);
                mNotificationManager.createNotificationChannel(channel);
                callback(callback, Either.right(channel.getId()));
            } else {
                // Without a manager, which happens if onStart has not run, and below O, the
                // callback still reports success, with no channel created.
                callback(callback, Either.right(""));
            }
        } else {
            callback(callback, Either.right(""));
        }
    }

    public void createNotificationChannel(@NonNull String channelName, int importance, String description, boolean isShowBadge, boolean isVibration, boolean isLed, Callback<String, ApiException> callback) {
        // Creates or updates the default CHANNEL_ID channel with no DND bypass, no group and
        // private lock-screen visibility.
        createNotificationChannel(CHANNEL_ID, channelName, importance, IS_BYPASS_DND, description, GROUP, GROUP, LOCK_SCREEN_VISIBILITY, isShowBadge, isVibration, isLed, callback);
    }
}
