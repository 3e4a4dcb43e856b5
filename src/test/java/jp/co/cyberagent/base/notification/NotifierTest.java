/*
 * Exercises Notifier's channel creation, scheduled sending and cancelling under Robolectric,
 * reading each outcome through the callback handed to the call. Before every test, setUp grants
 * WAKE_LOCK, creates the base with a fresh Notifier, fetches the notification and alarm services
 * and an unlaunched Activity, and empties the shared work list. Sending is checked in two halves:
 * first the scheduled alarm (type, trigger time, request code), then the notification posted once
 * the alarm's PendingIntent is fired, the main looper drained and the recorded work item handed to
 * the service by hand. RecordingJobScheduler's static WORK list is the state that links the shadow
 * to the tests.
 */
package jp.co.cyberagent.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.cyberagent.base.BaseTestSupport;
import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Either;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Installing RecordingJobScheduler as a shadow replaces Robolectric's own JobScheduler
 * implementation for every test in the class, so each enqueued work item lands in WORK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotifierTest.RecordingJobScheduler.class)
public class NotifierTest extends BaseTestSupport {

    /**
     * A framework drawable, so the small icon needs no app resource; the posted notification's
     * icon resource id is compared against it.
     */
    private static final int ICON = android.R.drawable.ic_dialog_info;

    /**
     * Robolectric's JobScheduler keeps the JobInfo of enqueued work but drops the work item; this
     * keeps the items too, so that the test can hand them to the service.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static because Robolectric creates the shadow instance itself and the test has no handle
         * on it; it outlives each test, which is why setUp clears it.
         */
        static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(work);
            // The superclass result is returned unchanged, so the code under test sees the same
            // scheduling outcome as without recording.
            return super.enqueue(job, work);
        }
    }

    private NotificationManager notificationManager;
    private ShadowAlarmManager alarms;
    private Activity activity;

    @Before
    public void setUp() {
        // WAKE_LOCK is a normal permission requested in the manifest: a device grants it at install,
        // Robolectric only when told
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        // Gives each test a freshly created Notifier, set up through createBase before any
        // Notifier.to() call.
        createBase(Notifier.create());
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Shadow of the alarm service, so tests can list and inspect alarms scheduled by
        // sendNotification without them firing.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Built with get() and no lifecycle calls; it only needs to be the target class of the
        // notification's content intent.
        activity = Robolectric.buildActivity(Activity.class).get();
        RecordingJobScheduler.WORK.clear();
    }

    /**
     * Adapts the result/error callback into an AtomicReference; the tests read the reference right
     * after each call, so they depend on the callback having run by the time the call returns,
     * otherwise out.get() would be null.
     */
    private static <T> Callback<T, ApiException> into(final AtomicReference<Either<T, ApiException>> out) {
        return new Callback<T, ApiException>() {
            @Override
            public void onResult(T result, ApiException error) {
                // The tests read left() for the ApiException and right() for the result.
                out.set(Either.leftFavored(error, result));
            }
        };
    }

    /**
     * Creates or updates a channel through the long overload and returns the id reported to the
     * callback, which can differ from the id passed in: asking for NEWS when News exists returns
     * News.
     */
    private String createChannel(String id, String name, int importance) {
        AtomicReference<Either<String, ApiException>> out = new AtomicReference<>();
        Notifier.to().createNotificationChannel(id, name, importance, false, "about " + name, null, null,
                Notification.VISIBILITY_PUBLIC, true, false, false, into(out));
        return out.get().right();
    }

    @Test
    public void createNotificationChannelAddsOrUpdatesIgnoringCase() {
        AtomicReference<Either<String, ApiException>> out = new AtomicReference<>();
        Notifier.to().createNotificationChannel("Default", NotificationManager.IMPORTANCE_HIGH, "plain", false, true, true, into(out));
        assertEquals(Notifier.CHANNEL_ID, out.get().right());
        NotificationChannel made = notificationManager.getNotificationChannel(Notifier.CHANNEL_ID);
        assertEquals("Default", made.getName().toString());
        assertEquals("plain", made.getDescription());
        assertEquals(Notification.VISIBILITY_PRIVATE, made.getLockscreenVisibility());
        assertTrue(made.shouldVibrate());

        assertEquals("News", createChannel("News", "News", NotificationManager.IMPORTANCE_HIGH));
        assertEquals("News", createChannel("NEWS", "Renamed", NotificationManager.IMPORTANCE_LOW));
        assertEquals(2, notificationManager.getNotificationChannels().size());
        assertEquals("Renamed", notificationManager.getNotificationChannel("News").getName().toString());
    }

    @Test
    public void sendNotificationWithoutWakeLockGives403() {
        // Undoes the grant made in setUp; even with the channel present, sending fails with 403
        // before any alarm is set.
        shadowOf(app).denyPermissions(Manifest.permission.WAKE_LOCK);
        createChannel(Notifier.CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_HIGH);
        AtomicReference<Either<Integer, ApiException>> out = new AtomicReference<>();
        Notifier.to().sendNotification(app, new Date(), "t", "x", ICON, activity, into(out));
        assertEquals(403, out.get().left().getStatus());
        assertEquals("permission.not.granted", out.get().left().getCode());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void sendNotificationToUnknownChannelGives400() {
        // The first send uses the overload without a channel id while no channel exists; the
        // second names sports when only news exists. Both give 400 and nothing is scheduled. The
        // reference is reused, so the second assert reads the second call's result.
        AtomicReference<Either<Integer, ApiException>> out = new AtomicReference<>();
        Notifier.to().sendNotification(app, new Date(), "t", "x", ICON, activity, into(out));
        assertEquals(400, out.get().left().getStatus());
        createChannel("news", "News", NotificationManager.IMPORTANCE_HIGH);
        Notifier.to().sendNotification(app, 2, new Date(), "t", "x", ICON, activity, "sports", into(out));
        assertEquals(400, out.get().left().getStatus());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void sentNotificationIsPostedWhenItsAlarmFires() throws Exception {
        createChannel("news", "News", NotificationManager.IMPORTANCE_HIGH);
        // One minute ahead so the alarm lies in the future; the trigger time must match it to the
        // millisecond.
        Date at = new Date(System.currentTimeMillis() + 60000);
        AtomicReference<Either<Integer, ApiException>> out = new AtomicReference<>();
        Notifier.to().sendNotification(app, 7, at, "Title", "Text", ICON, activity, "news", into(out));
        // Success reports 0, not the notification id 7.
        assertEquals(Integer.valueOf(0), out.get().right());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at.getTime(), alarm.getTriggerAtMs());
        assertTrue(alarm.isAllowWhileIdle());
        // The PendingIntent's request code equals the id passed to sendNotification.
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());

        // the receiver enqueues the work to the JobIntentService; Robolectric's JobScheduler does
        // not run it, so the test runs the enqueued work through the created service
        alarm.operation.send(app, 0, null);
        // Without idling, the broadcast stays queued and WORK would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job pending under id 1 targets NotificationJobIntentService.
        assertEquals(new ComponentName(app, NotificationJobIntentService.class), jobs.getPendingJob(1).getService());
        assertEquals(1, RecordingJobScheduler.WORK.size());
        // The created service handles the recorded item's intent directly on the test thread,
        // which posts notification 7.
        Robolectric.buildService(NotificationJobIntentService.class).create().get()
                .onHandleWork(RecordingJobScheduler.WORK.get(0).getIntent());

        // Every value passed to sendNotification must reach the posted notification, down to the
        // content intent opening the given activity.
        Notification shown = shadowOf(notificationManager).getNotification(7);
        assertNotNull(shown);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ICON, shown.getSmallIcon().getResId());
        assertEquals("news", shown.getChannelId());
        assertEquals(Activity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachOverloadSchedulesUnderItsRequestCode() {
        createChannel(Notifier.CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_HIGH);
        createChannel("news", "News", NotificationManager.IMPORTANCE_HIGH);
        Date at = new Date(System.currentTimeMillis() + 60000);
        Notifier.to().sendNotification(app, at, "a", "a", ICON, activity, null);
        Notifier.to().sendNotification(app, 3, at, "b", "b", ICON, activity, null);
        Notifier.to().sendNotification(app, at, "c", "c", ICON, activity, "news", null);
        Notifier.to().sendNotification(app, 5, at, "d", "d", ICON, activity, "news", null);
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        Collections.sort(codes);
        assertEquals(Arrays.asList(0, 3, 5), codes);
    }

    @Test
    public void cancelSendingNotificationRemovesTheAlarm() {
        createChannel(Notifier.CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_HIGH);
        Date at = new Date(System.currentTimeMillis() + 60000);
        Notifier.to().sendNotification(app, 4, at, "t", "x", ICON, activity, null);
        Notifier.to().sendNotification(app, 5, at, "t", "x", ICON, activity, null);
        // Only the alarm under request code 4 goes; the one under 5 remains next.
        Notifier.to().cancelSendingNotification(app, 4);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(5, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void cancelShownAndAllShownNotifications() {
        createChannel("news", "News", NotificationManager.IMPORTANCE_HIGH);
        Notification notification = new Notification.Builder(app, "news").setSmallIcon(ICON).build();
        for (int id = 1; id <= 3; id++) {
            notificationManager.notify(id, notification);
        }
        Notifier.to().cancelShownNotification(2);
        assertNull(shadowOf(notificationManager).getNotification(2));
        assertEquals(2, shadowOf(notificationManager).size());
        Notifier.to().cancelAllShownNotification();
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
