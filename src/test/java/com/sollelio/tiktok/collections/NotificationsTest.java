package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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

/** Server notifications: the alarm posts the server's notification; boot schedules the alarm again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class NotificationsTest {
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    private static ShadowAlarmManager alarms() {
        Context app = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootSchedulesTheNotificationAlarmOnlyWhenNotificationsAreOn() {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setNotifyEnabled(false);
        new NotifyStartBootService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms().getNextScheduledAlarm());

        AppSettings.getInstance().setNotifyEnabled(true);
        new NotifyStartBootService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AppSettings.getInstance().getInt("await_send", 60) * 60000L, alarm.getIntervalMs());
        assertEquals("com.sollelio.tiktok.collections.service.AlarmNotification",
                Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theAlarmPostsTheServersNotification() throws Exception {
        for (int i = 0; i < 200 && !MainApplication.getInstance().isLoadConfigDone(); i++) AppLauncher.idle();
        // Notifications go out between 7:00 and 22:59 local time: the test runs at noon.
        TimeZone zone = TimeZone.getDefault();
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(Math.floorMod(12 - hour + 12, 24) - 12)));
        try {
            Context app = RuntimeEnvironment.getApplication();
            new AlarmNotification().onReceive(app, new Intent(app, AlarmNotification.class).putExtra("ActionType", "notifies"));
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 100 && Shadows.shadowOf(manager).getAllNotifications().isEmpty(); i++) AppLauncher.idle();
            Notification posted = Shadows.shadowOf(manager).getAllNotifications().get(0);
            assertEquals("New on " + app.getString(R.string.app_name), Shadows.shadowOf(posted).getContentTitle().toString());
            assertEquals("superfunnycollection_notify_channel_v2", posted.getChannelId());
            Intent open = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals("dance", open.getStringExtra("onSearchKey"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
