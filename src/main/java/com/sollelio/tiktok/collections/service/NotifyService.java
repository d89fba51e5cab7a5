package com.sollelio.tiktok.collections.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Before Android 6 the server notifications are started from this service: it sets the repeating
 * alarm of AlarmNotification.
 */
public class NotifyService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AlarmNotification().scheduleAlarm(getApplicationContext());
        // START_STICKY has the system restart the service after it is killed, which sets the alarm
        // again. The intent is never read, so a restart's null intent does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is only started.
        return null;
    }
}
