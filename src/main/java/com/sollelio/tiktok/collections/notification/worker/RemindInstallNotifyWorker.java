/*
 * Builds a reminder notification from bundled notification config and re-queues itself as a
 * one-time WorkManager job so it repeats after an interval. createNotification reads the target
 * activity's class name from input data and takes the first item of the fifth config entry. It
 * then logs a receive event and returns a builder whose tap opens that activity, or null when any
 * piece is missing. scheduleNext copies activity_name and interval_days into the next request, so
 * every run carries the same inputs, and rewrites any tag starting with "time#" to the newly
 * computed trigger time.
 */
package com.sollelio.tiktok.collections.notification.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.localnotify.loader.NotificationLoader;
import com.sollelio.tiktok.collections.localnotify.model.NotificationConfig;
import com.sollelio.tiktok.collections.localnotify.model.NotificationItem;
import com.sollelio.tiktok.collections.session.AppMetrics;

import kotlin.collections.CollectionsKt;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class RemindInstallNotifyWorker extends BaseNotifyWorker {
    /**
     * Kept for loading the raw config, creating the notification builder and getting the
     * WorkManager instance.
     */
    private Context appContext;

    public RemindInstallNotifyWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        appContext = context;
    }

    @Nullable
    @Override
    public NotificationCompat.Builder createNotification() throws ClassNotFoundException {
        // Null when the scheduling request carried no activity name; no notification is built
        // then.
        String activityName = getInputData().getString("activity_name");
        if(activityName == null){
            return null;
        }
        List<NotificationConfig> notificationConfigList = NotificationLoader.INSTANCE.loadNotifications(appContext, R.raw.notification);
        if(notificationConfigList == null){
            return null;
        }

        final int INDEX_CONFIG = 4;
        // getOrNull returns null rather than throwing when the list has fewer than five entries.
        NotificationConfig notificationConfig = CollectionsKt.getOrNull(notificationConfigList, INDEX_CONFIG);
        if(notificationConfig == null){
            return null;
        }

        List<NotificationItem> notificationItemList = notificationConfig.getItems();
        if(notificationItemList == null){
            return null;
        }

        final int INDEX_ITEM = 0;
        NotificationItem notificationItem = CollectionsKt.getOrNull(notificationItemList, INDEX_ITEM);
        if(notificationItem == null){
            return null;
        }

        // Track event
        Analytics.getInstance().logEvent("e3_noti_receive_repeat_each_week");
        AppMetrics sessionTracker = AppMetrics.getInstance();
        if(sessionTracker != null){
            sessionTracker.logEvent("e3_noti_receive_repeat_each_week");
        }

        Intent intent = new Intent(getApplicationContext(), Class.forName(activityName));
        // NEW_TASK is required when starting an activity from a non-activity context. CLEAR_TOP
        // with SINGLE_TOP reuses an existing instance of the activity and delivers the intent to
        // it rather than stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notificationIntentKey", true);
        intent.putExtra("notify_tracking_tag", "notify_install");
        // Actions ending in "#openapp" are not forwarded, so such a tap only opens the activity.
        if(notificationConfig.getAction() != null && !notificationConfig.getAction().endsWith("#openapp")){
            intent.putExtra("local_notify_action", notificationConfig.getAction());
        }

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_IMMUTABLE keeps the
        // receiving side from altering its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            getApplicationContext(),
            11,
            intent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "superfunnycollection_notify_channel_v2");
        builder.setStyle(new NotificationCompat.BigTextStyle());
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        builder.setContentTitle(notificationItem.getTitle());
        builder.setContentText(notificationItem.getText());
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    @Override
    public void scheduleNext() {
        // Defaults to 7 when the input has no interval; with 7 the target is seven days from now,
        // which computeTriggerTime then adjusts.
        long intervalDays = getInputData().getLong("interval_days", 7);
        Data dataBuilder = new Data.Builder()
            .putString("activity_name", getInputData().getString("activity_name"))
            .putLong("interval_days", intervalDays)
            .build();

        final LocalDateTime timeTarget = LocalDateTime.now().plusDays(intervalDays);
        final LocalDateTime timeDefault = NotificationLoader.INSTANCE.computeTriggerTime(timeTarget);
        final WorkManager workManager = WorkManager.getInstance(appContext);

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RemindInstallNotifyWorker.class);
        for (String tag : getTags()) {
            String tagNew = tag;
            // Only tags with the "time#" prefix are replaced, becoming "time#" followed by the new
            // trigger's day, month, year, hour and minute; all other tags carry over unchanged.
            if(tag.startsWith("time#")){
                tagNew = timeDefault.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm"));
            }
            builder.addTag(tagNew);
        }

        // The delay is measured from a fresh now() to the adjusted trigger and truncated to whole
        // seconds.
        builder.setInitialDelay(Duration.between(LocalDateTime.now(), timeDefault).getSeconds(), TimeUnit.SECONDS);
        builder.setInputData(dataBuilder);

        workManager.enqueue(builder.build());
    }
}
