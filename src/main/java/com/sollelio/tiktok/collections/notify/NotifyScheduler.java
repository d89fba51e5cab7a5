package com.sollelio.tiktok.collections.notify;

import android.content.Context;

import com.sollelio.tiktok.collections.service.AlarmNotification;
import com.sollelio.tiktok.collections.settings.AppSettings;

/**
 * Starts the repeating alarm that fetches the server's notifications (AlarmNotification), unless
 * notifications are switched off.
 */
public final class NotifyScheduler {
    /**
     * In-memory switch, true by default. It gates scheduleWork, while start also checks the saved
     * setting.
     */
    private static boolean enabled = true;

    private NotifyScheduler() {
    }

    public static void setEnabled(boolean enabled) {
        NotifyScheduler.enabled = enabled;
    }

    /** Called when the device has booted. */
    public static void start(Context context) {
        if (AppSettings.getInstance().getNotifyEnabled()) {
            scheduleWork(context);
        }
    }

    public static void scheduleWork(Context context) {
        if (enabled) {
            // Only the application context is passed on, never an activity context handed in here.
            new AlarmNotification().scheduleAlarm(context.getApplicationContext());
        }
    }
}
