/*
 * Receives broadcasts and starts notification scheduling. It makes sure AppSettings exists before
 * anything else and logs any failure. Below API 23 it starts NotifyService only for the
 * boot-completed and quick-boot power-on actions. On API 23 and above it calls
 * NotifyScheduler.start for any action it receives.
 */
package com.sollelio.tiktok.collections.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.notify.NotifyScheduler;
import com.sollelio.tiktok.collections.settings.AppSettings;

/**
 * Start service to schedule for send notification
 */
public class NotifyStartBootService extends BroadcastReceiver {
    Context appContext;
    /**
     * A lowercased, space-joined list of accepted actions. A null action becomes "null" and finds
     * no match in the contains check.
     */
    private final String bootActions = (Intent.ACTION_BOOT_COMPLETED + " android.intent.action.QUICKBOOT_POWERON").toLowerCase();

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        if (AppSettings.getInstance() == null) {
            AppSettings.create(context.getApplicationContext());
        }

        try {
            if (Build.VERSION.SDK_INT < 23) {
                if (bootActions.contains(String.valueOf(intent.getAction()).toLowerCase())) {
                    appContext.startService(
                            new Intent(appContext, NotifyService.class));
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                NotifyScheduler.start(context);
            }
        } catch (Exception e) {
            RingtoneCache.logError(e, "NotifyStartBootService.onReceive()");
        }

    }

}
