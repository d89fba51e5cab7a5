/*
 * Runs as a WorkManager worker for weekly sale-off notifications. createNotification returns null
 * unless a sale-off is active, an activity name was passed in, and the raw JSON resource yields an
 * entry. When all three hold, it builds a notification from a random entry whose tap opens that
 * activity. scheduleNext enqueues a new one-time request for this same worker at the next Sunday.
 * It passes the activity name on and rewrites any "time#" tag to the new target. SaleOffHelper
 * holds the target-time math and the resource loading.
 */
package com.sollelio.tiktok.collections.notification.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.scheduler.notification.NotifyContent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tp.inappbilling.utils.CountdownUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.random.Random;
import kotlin.text.Charsets;

public final class IAPSaleOffNotifyWorker extends BaseNotifyWorker {
    /**
     * The one helper instance; its private constructor stops others from being made.
     */
    public static final SaleOffHelper Companion = new SaleOffHelper();
    private Context context;
    public IAPSaleOffNotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.context = context;
    }

    @Nullable
    @Override
    public NotificationCompat.Builder createNotification() throws ClassNotFoundException {
        if (!CountdownUtils.isSaleOffActive(context)) {
            return null;
        }
        String activityClassName = getInputData().getString("activity_name");
        if (activityClassName == null) {
            return null;
        }
        NotifyContent notifyContent = Companion.pickSaleOff(context);
        if (notifyContent == null) {
            return null;
        }
        String title = notifyContent.getTitle();
        String content = notifyContent.getContent();
        // If the activity name does not resolve to a class, ClassNotFoundException propagates to
        // the caller.
        Intent intent = new Intent(context, Class.forName(activityClassName));
        intent.putExtra("notify_tracking_tag", "sale_off");
        intent.putExtra("local_notify_action", "sale_off");
        // The request code is the hash of the current millisecond string, so consecutive
        // notifications most likely get distinct pending intents. Android 12 (API 31) and later
        // require FLAG_IMMUTABLE; earlier versions use FLAG_UPDATE_CURRENT.
        PendingIntent activity = PendingIntent.getActivity(
                context,
                String.valueOf(System.currentTimeMillis()).hashCode(),
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder goes back without a small icon, so the caller has to finish it.
        return new NotificationCompat.Builder(context, "superfunnycollection_notify_channel_v2")
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(activity);
    }

    @Override
    public void scheduleNext() {
        // Only the activity name carries over to the next run.
        Data data = new Data.Builder()
                .putString("activity_name", getInputData().getString("activity_name"))
                .build();
        // With atNight false the target is always the next Sunday after today at the current hour
        // and minute. A Wednesday at 14:30 gives Sunday at 14:30, and a Sunday at 14:30 gives the
        // following Sunday.
        LocalDateTime target = Companion.computeTarget(DayOfWeek.SUNDAY, false);
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(IAPSaleOffNotifyWorker.class);
        for (String tag : getTags()) {
            String newTag;
            // Only "time#" tags change, to the new target formatted as time#dd-MM-yyyy HH:mm;
            // other tags are copied unchanged.
            if (tag.startsWith("time#")) {
                newTag = target.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm"));
            } else {
                newTag = tag;
            }
            builder.addTag(newTag);
        }

        // getSeconds truncates, so the delay is whole seconds from now to the target.
        Duration timeDistance = Duration.between(LocalDateTime.now(), target);
        OneTimeWorkRequest request = builder
                .setInitialDelay(timeDistance.getSeconds(), TimeUnit.SECONDS)
                .setInputData(data)
                .build();

        workManager.enqueue(request);
    }

    public static final class SaleOffHelper {
        private SaleOffHelper() {

        }

        /**
         * When today is the given day and atNight is set, the target depends on the hour. Before
         * 08:00 it is today at 08:00. From 08:00 to 21:59 it is the same time a week later. From
         * 22:00 it is 08:00 on the day after next week's occurrence, so Sunday at 23:00 gives
         * Monday 08:00 eight days on. In every other case, TemporalAdjusters.next skips today and
         * picks the next occurrence at the current hour and minute. Seconds are always dropped.
         */
        public final LocalDateTime computeTarget(DayOfWeek dayOfWeek, boolean atNight) {
            LocalDateTime timeTarget;
            LocalDateTime currentTime = LocalDateTime.now();
            if (currentTime.getDayOfWeek() == dayOfWeek && atNight) {
                if (currentTime.getHour() < 8) {
                    timeTarget = LocalDate.now().atTime(8,0);
                } else if (currentTime.getHour() < 22) {
                    timeTarget = LocalDate.now().with(TemporalAdjusters.next(dayOfWeek)).atTime(currentTime.getHour(), currentTime.getMinute());
                } else {
                    timeTarget = LocalDate.now().with(TemporalAdjusters.next(dayOfWeek)).plusDays(1).atTime(8,0);
                }
            } else {
                timeTarget = LocalDate.now().with(TemporalAdjusters.next(dayOfWeek)).atTime(currentTime.getHour(), currentTime.getMinute());
            }
            RingtoneCache.logDebug("ScheduleNotify sale off target " + timeTarget.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
            return timeTarget;
        }

        public final NotifyContent pickSaleOff(Context context) {
            List<NotifyContent> items = loadSaleOffItems(context);
            // A null list gives null, but an empty list makes random throw NoSuchElementException.
            return items != null ? CollectionsKt.random(items, Random.Default) : null;
        }

        public final List<NotifyContent> loadSaleOffItems(Context context) {
            List<NotifyContent> result = null;
            try {
                InputStream stream = context.getResources().openRawResource(R.raw.notification_sale_off);
                String data;
                // Closing the reader also closes the raw resource stream.
                try (Reader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8))) {
                    data = TextStreamsKt.readText(reader);
                }
                // Gson returns null for empty or "null" JSON, which pickSaleOff then treats as
                // having no content.
                result = new Gson().fromJson(data, new SaleOffItemListType().getType());
            } catch (JsonSyntaxException | IOException e) {
                // an unreadable resource or malformed JSON leaves the list null
            }
            return result;
        }
    }
}
