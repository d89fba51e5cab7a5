package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.sollelio.tiktok.collections.service.NotifyStartBootService;
import com.sollelio.tiktok.collections.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The boot receiver schedules the server-notification alarm again, unless notifications are off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class BootTest {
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
}
