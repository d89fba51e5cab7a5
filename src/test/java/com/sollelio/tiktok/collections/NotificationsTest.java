/*
 * Exercises the app's background entry points by calling receivers and workers directly, then
 * reads the results from the shadowed AlarmManager, NotificationManager and WorkManager, the
 * analytics log and the server's request record. The class rule serves the "isSaleOff" switch
 * turned on for every test here. Tests that need the remote config first wait for it through
 * AppLauncher or start the app. The time-window test moves the default time zone and restores it
 * in a finally block.
 */
package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sollelio.tiktok.collections.notification.worker.FridayNotifyWorker;
import com.sollelio.tiktok.collections.notification.worker.IAPSaleOffNotifyWorker;
import com.sollelio.tiktok.collections.notification.worker.RemindOpenAppNotifyWorker;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.service.AlarmNotification;
import com.sollelio.tiktok.collections.service.NotifyStartBootService;
import com.sollelio.tiktok.collections.settings.AppSettings;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

import testsupport.StandInServer;

/**
 * Notifications (server ones through the alarm, boot, local ones through WorkManager) and the
 * other background jobs: origin storage polling, campaign tracking, use-time tracking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class NotificationsTest {
    /**
     * The sale notification test relies on this switch being on in what the server serves.
     */
    @ClassRule
    public static final StandInServer standIn = new StandInServer().switching("isSaleOff", true);

    /**
     * Shortcut to the shadow of the application's AlarmManager, where scheduled alarms can be read
     * back.
     */
    private static ShadowAlarmManager alarms() {
        Context app = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootSchedulesTheNotificationAlarmOnlyWhenNotificationsAreOn() {
        Context app = RuntimeEnvironment.getApplication();
        // With notifications off, the boot receiver schedules nothing, so no alarm is found.
        AppSettings.getInstance().setNotifyEnabled(false);
        new NotifyStartBootService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms().getNextScheduledAlarm());

        AppSettings.getInstance().setNotifyEnabled(true);
        // The same boot intent again, now with notifications on.
        new NotifyStartBootService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The interval is the "await_send" setting in minutes times 60000: with the default of 60
        // that is 3,600,000 ms, one hour.
        assertEquals(AppSettings.getInstance().getInt("await_send", 60) * 60000L, alarm.getIntervalMs());
        // The alarm's PendingIntent must target the AlarmNotification receiver.
        assertEquals("com.sollelio.tiktok.collections.service.AlarmNotification",
                Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theAlarmPostsTheServersNotification() throws Exception {
        AppLauncher.waitForConfig();
        // Notifications go out between 7:00 and 22:59 local time: the test runs at noon.
        TimeZone zone = TimeZone.getDefault();
        // Current UTC hour, used to choose a zone where local time is noon.
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // The offset is floorMod(24 - hour, 24) - 12, in -12..11: at hour 3 it gives +9 and at
        // hour 20 it gives -8, both local 12 o'clock.
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(Math.floorMod(12 - hour + 12, 24) - 12)));
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Delivered straight to the receiver, as the alarm would, with ActionType set to
            // "notifies".
            new AlarmNotification().onReceive(app, new Intent(app, AlarmNotification.class).putExtra("ActionType", "notifies"));
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification follows an asynchronous fetch, so poll up to 100 idles.
            for (int i = 0; i < 100 && Shadows.shadowOf(manager).getAllNotifications().isEmpty(); i++) AppLauncher.idle();
            Notification posted = Shadows.shadowOf(manager).getAllNotifications().get(0);
            assertEquals("New on " + app.getString(R.string.app_name), Shadows.shadowOf(posted).getContentTitle().toString());
            assertEquals("superfunnycollection_notify_channel_v2", posted.getChannelId());
            Intent open = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
            // The content intent opens a search for the server notification's key.
            assertEquals("dance", open.getStringExtra("onSearchKey"));
        } finally {
            // Restored in finally so later tests in the same JVM see the original zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void openingTheAppSchedulesTheLocalNotificationsAndTheDrawerSwitchStopsThem() throws Exception {
        MainActivity main = AppLauncher.startApp();
        Context app = RuntimeEnvironment.getApplication();
        // WorkManager adds each request's worker class name to its tags, so collecting the tags of
        // ENQUEUED "local_notify" work shows which workers are scheduled.
        java.util.Set<String> scheduled = new java.util.HashSet<>();
        java.util.List<String> workers = java.util.Arrays.asList(RemindOpenAppNotifyWorker.class.getName(),
                FridayNotifyWorker.class.getName(), IAPSaleOffNotifyWorker.class.getName());
        for (int i = 0; i < 100 && !scheduled.containsAll(workers); i++) {
            AppLauncher.idle();
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag("local_notify").get()) {
                if (work.getState() == WorkInfo.State.ENQUEUED) scheduled.addAll(work.getTags());
            }
        }
        assertTrue(scheduled.toString(), scheduled.containsAll(workers));

        // The reminder, when WorkManager runs it, posts on the app's channel and opens the app.
        Data input = new Data.Builder().putString("activity_name", StartActivity.class.getName())
                .putLongArray("intervals", new long[]{1, 2, 3, 7}).putInt("interval_index", 0).build();
        // Work.run runs the worker directly with the given input instead of waiting for
        // WorkManager's schedule.
        testsupport.Work.run(RemindOpenAppNotifyWorker.class, app, input);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is the only notification posted so far, so it sits at index 0.
        Notification posted = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("superfunnycollection_notify_channel_v2", posted.getChannelId());
        Intent open = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notificationIntentKey", false));
        // With interval_index 0 the input's first interval is 1, and the expected tracking tag is
        // "notify_d1".
        assertEquals("notify_d1", open.getStringExtra("notify_tracking_tag"));

        // The Friday one posts the bundled data's weekend notification, which searches its key.
        assertEquals(androidx.work.ListenableWorker.Result.success(), testsupport.Work.run(FridayNotifyWorker.class, app, input));
        // Two notifications are posted by now, so the Friday one is found by its title.
        Notification friday = Shadows.shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Weekend ringtones".equals(Shadows.shadowOf(n).getContentTitle().toString())).findFirst().get();
        assertEquals("weekend", Shadows.shadowOf(friday.contentIntent).getSavedIntent().getStringExtra("onSearchKey"));

        ((android.widget.CompoundButton) main.findViewById(R.id.scNotifySetting)).setChecked(false);
        // Turned off in the drawer: a worker that comes due posts nothing.
        assertEquals(androidx.work.ListenableWorker.Result.failure(), testsupport.Work.run(FridayNotifyWorker.class, app, input));
        // The count stays at 2 (the reminder and the Friday notification) after the switch is
        // turned off.
        assertEquals(2, Shadows.shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aTapOnTheSaleNotificationStartsTheSaleTheServerSwitchedOn() throws Exception {
        AppLauncher.waitForConfig();
        Context app = RuntimeEnvironment.getApplication();
        // Only the activity to open is given; the sale worker gets no intervals.
        Data input = new Data.Builder().putString("activity_name", StartActivity.class.getName()).build();
        assertEquals(androidx.work.ListenableWorker.Result.success(), testsupport.Work.run(IAPSaleOffNotifyWorker.class, app, input));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent that a tap on the posted sale notification would send.
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The app is launched with that notification intent, as a tap would do.
        MainActivity main = AppLauncher.startApp(tap);
        // Opening from the sale notification sets the running-sale flag in the billing
        // preferences.
        assertEquals(Boolean.TRUE, com.tp.inappbilling.prefs.BillingPreferences.getOrCreate(app).getRunningSaleOff());
        // No Play Store here: the purchase screen cannot open, and the user is told so.
        assertEquals("Google Billing is not available on this device", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void originStoragePollingSetsTheStorageTheServerNames() throws Exception {
        AppLauncher.startApp();
        // The origin route names a storage of its own, other than the config's /storage.
        String origin = standIn.get().url() + "/origin/ringstorage/";
        // Polls until the polled storage replaces the configured one as the default storage.
        for (int i = 0; i < 100 && !origin.equals(ServerConfig.getInstance().getDefaultStorage()); i++) AppLauncher.idle();
        // The file factory prefixes a relative path with the default storage: origin +
        // "files/r1.wav".
        assertEquals(origin + "files/r1.wav", ServerConfig.getInstance().newFileFactory().createFromUrl("files/r1.wav").build());
    }

    @Test
    public void theInstallReferrerFromThePlayStoreIsTracked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the package delivers the broadcast only to this app's receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=invite"));
        AppLauncher.idle();
        // The logged event carries the referrer string as its label, with value 1.
        assertTrue(com.google.firebase.analytics.FirebaseAnalytics.getInstance().getLoggedEvents()
                .contains("CampaignTracking_Installed label=utm_source=invite value=1"));
    }

    @Test
    public void useTimeTicksAndTheReopenCountReachTheMetricsEndpoint() throws Exception {
        // The second launch of the app.
        AppSettings.getInstance().putSetting("count_reopen_app", 1);
        // Launched after count_reopen_app is set to 1, which is the opencount the metrics must
        // report.
        AppLauncher.startApp();
        // Advances the main looper 61 seconds, past one full minute, and the assertion expects a
        // duration of 1.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        // The monitor posts what it holds on its timer; the test does not wait for it.
        com.tpmonitoring.metrics.MonitoringSdk.getMonitor().flush();
        for (int i = 0; i < 100 && standIn.get().received("/metrics").isEmpty(); i++) AppLauncher.idle();
        // All bodies the metrics route received, joined so one contains() check covers every post.
        String posted = String.join("\n", standIn.get().received("/metrics"));
        assertTrue(posted, posted.contains("\"name\":\"e2_use_app_time\",\"tags\":\"country=US,duration=1\""));
        assertTrue(posted, posted.contains("\"name\":\"e2_reopen_app\",\"tags\":\"country=US,opencount=1\""));
    }
}
