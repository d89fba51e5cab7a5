/*
 * Broadcast receiver that, on a repeating alarm, picks the next notice the app has not yet shown
 * and posts it as a system notification, and in early-morning hours may open the app on a search
 * or a store page. scheduleAlarm arms the repeating broadcast. onReceive takes a partial wake lock
 * and hands the work to NotifyTask, which runs showNotifications off the main thread and then
 * releases the lock. Static state shared across runs (the sent-id sets, the last "date;id" and the
 * badge count) keeps one notice from repeating. Ids that must stay excluded are persisted in
 * AppSettings under "idSentList".
 */
package com.sollelio.tiktok.collections.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.StartActivity;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.HttpLoader;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.core.NetworkUtils;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.model.Notify;
import com.sollelio.tiktok.collections.settings.AppSettings;

import org.pelvoria.apprater.AppRater;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Schedule and send notification alerts
 */
public class AlarmNotification extends BroadcastReceiver {
    /**
     * Day, month and year digits with no separators, so a plain prefix check on lastSentInfo tells
     * whether it was written today.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
    /**
     * Holds "date;id" of the last notice shown, e.g. "<today>;42"; it is dropped once its date is
     * no longer today, or by markIdSent.
     */
    private static String lastSentInfo = "";
    /**
     * Ids already used for the early-morning open action in this process; they are kept only in
     * memory and cleared after 5h once there are more than 10.
     */
    private static Set<String> openSentIds = new HashSet<>();
    /**
     * In-memory union of every persisted sent id, merged in again on each run; it shrinks only in
     * the after-22h reset.
     */
    private static Set<String> sentIds = new HashSet<>();
    /**
     * Badge number, incremented once per posted notification and reset to 0 by markIdSent.
     */
    private static int notificationCount = 0;
    /**
     * Last task started by this receiver instance, so a repeat broadcast can cancel it before
     * starting another.
     */
    private NotifyTask notifyTask;

    /**
     * Persists the id so every later run excludes it through the merge into sentIds, then clears
     * the same-day exclusion and the badge count.
     */
    public static void markIdSent(String notifyId) {
        Set<String> idSentList = AppSettings.getInstance().getStringSet("idSentList");
        idSentList.add(notifyId);
        AppSettings.getInstance().putStringSet("idSentList", idSentList);

        lastSentInfo = "";
        notificationCount = 0;
    }

    /**
     * send alert
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    private static void showNotifications(Context context) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // Reloading each run picks up ids persisted by markIdSent since the last run.
        sentIds.addAll(AppSettings.getInstance().getStringSet("idSentList"));

        // send when 7-22h on local time
        if (currentHour > 6 && currentHour <= 22) {
            String sentDate = dateFormat.format(calendar.getTime());
            // Works on a copy, so excluding today's last-shown id never leaks into sentIds or the
            // stored set.
            Set<String> sent = new HashSet<>(sentIds);
            // If lastSentInfo is "<today>;42", id 42 is excluded for the rest of the day; a value
            // from another day is discarded instead.
            if (lastSentInfo != null && lastSentInfo.contains(";")) {
                if (lastSentInfo.startsWith(sentDate)) {
                    sent.add(lastSentInfo.split(";")[1]);
                } else {
                    lastSentInfo = "";
                }
            }
            // Only the first returned notice is used, so at most one notification is posted per
            // run.
            List<Notify> notifies = RingtoneRepository.getNotifiesFor("none", sent);

            if (notifies.size() > 0) {
                notificationCount++;
                ShortcutBadger.applyCount(context.getApplicationContext(), notificationCount);

                String title = context.getResources().getString(R.string.app_name);
                StringBuilder content = new StringBuilder();

                Notify notify = notifies.get(0);
                title = notify.getName();
                // A missing or empty name falls back to the app name; otherwise each "APP_NAME"
                // placeholder is replaced with it.
                if (title == null || title.length() <= 0) {
                    title = context.getResources().getString(R.string.app_name);
                } else {
                    title = title.replace("APP_NAME", context.getResources().getString(R.string.app_name));
                }

                content.append(notify.getDescription());

                // Id "1000" is persisted at once, so it stays excluded on later days; other ids
                // are excluded only for the same day through lastSentInfo.
                if ("1000".equals(notify.getId())) {
                    markIdSent("1000");
                }

                lastSentInfo = sentDate + ";" + notify.getId();

                // "moreapp:x" yields openApp "x" and "keysearch:y" yields onSearchKey "y"; the
                // match runs on the lowercased id, so both extras come out lowercased.
                String openApp = "";
                String onSearchKey = "";
                if (notify.getObjectId() != null) {
                    if (notify.getObjectId().toLowerCase().contains("moreapp:")) {
                        openApp = notify.getObjectId().toLowerCase().replace("moreapp:", "");
                    }
                    if (notify.getObjectId().toLowerCase().contains("keysearch:")) {
                        onSearchKey = notify.getObjectId().toLowerCase().replace("keysearch:", "");
                    }
                }

                Intent pendingIntent = new Intent(context, StartActivity.class);
                pendingIntent.putExtra("openApp", openApp);
                pendingIntent.putExtra("onSearchKey", onSearchKey);
                pendingIntent.putExtra("idLastSent", notify.getId());
                // A request code taken from the current time gives each notification its own
                // PendingIntent, so a new one does not overwrite the extras of an earlier one.
                PendingIntent contentIntent = PendingIntent.getActivity(context, String.valueOf(System.currentTimeMillis()).hashCode(), pendingIntent, PendingIntent.FLAG_IMMUTABLE);

                // From Android 8 a notification shows only on a channel: the app's one.
                Notification.Builder builder = (android.os.Build.VERSION.SDK_INT >= 26
                        ? new Notification.Builder(context, "superfunnycollection_notify_channel_v2")
                        : new Notification.Builder(context))
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle().bigText(content.toString()))
                        .setContentIntent(contentIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    builder.setSmallIcon(R.mipmap.ic_launcher_small);
                } else {
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                }
                Notification notification = builder.build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Auto-cancel removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The time-based id lets each post add a new notification instead of replacing the
                // previous one.
                notificationManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), notification);

                HttpLoader.clearCache();
            }
        } else if (calendar.get(Calendar.HOUR_OF_DAY) > 22) {
            // From hour 23 on, once more than 10 ids are stored, the list resets to just "1000",
            // so the other notices can be shown again.
            if (sentIds.size() > 10) {
                sentIds.clear();
                sentIds.add("1000");
                AppSettings.getInstance().putStringSet("idSentList", sentIds);
            }
        }

        // open the app or a store page when 3-5h of local time
        if (currentHour >= 3 && currentHour <= 5) {
            List<Notify> notifies = RingtoneRepository.getNotifiesFor("open", openSentIds);

            if (notifies.size() > 0) {
                openSentIds.add(notifies.get(0).getId());

                // A null object id throws here; NotifyTask catches the exception and logs it.
                String objectId = notifies.get(0).getObjectId().toLowerCase();
                if (objectId.contains("keysearch:")) {
                    Intent intent = new Intent(context, StartActivity.class);
                    intent.putExtra("onSearchKey", objectId.replace("keysearch:", ""));
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
                    // non-activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (objectId.contains("moreapp:")) {
                    // Passes the text after "moreapp:" to AppRater.openAppPage and counts a
                    // "GPlayMore" analytics event.
                    AppRater.openAppPage(context.getApplicationContext(), objectId.replace("moreapp:", ""));
                    Analytics.getInstance().countEvent("GPlayMore", 1);
                }
            }
        } else if (openSentIds.size() > 10 && currentHour > 5) {
            openSentIds.clear();
        }
    }

    /**
     * Arms a wake-up alarm that fires first after 2 minutes, then every "await_send" minutes
     * (default 60, which is 3,600,000 ms). The same intent and request code 0 make each call
     * replace the previously set alarm.
     */
    public void scheduleAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = new Intent(context, AlarmNotification.class);
        alarm.putExtra("ActionType", "notifies");
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_IMMUTABLE);
        int await = AppSettings.getInstance().getInt("await_send", 60);
        // repeat interval in milliseconds
        long minutesToMillis = await * 60000L;

        manager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 120 * 1000, // first alert after 2 minutes
                minutesToMillis, pending);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "funny:notifyWakeLock");
        // Keeps the CPU awake until the background task has sent the notifications, or only while
        // onReceive runs when no task starts.
        wl.acquire();

        // Only the "notifies" action with network available starts work; every other path releases
        // the lock before returning.
        if ("notifies".equals(intent.getStringExtra("ActionType"))) {
            if (notifyTask != null) {
                try {
                    // cancel(true) may interrupt a previous task that is still running, so two
                    // tasks do not post at once.
                    notifyTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (NetworkUtils.isNetworkAvailable(context)) {
                notifyTask = new NotifyTask(context, wl);
                notifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Returning here skips the release below; from this point NotifyTask owns the wake
                // lock.
                return;
            }
        }
        wl.release();
    }

    /**
     * Static, and holds the context only weakly, so the task keeps no reference to the receiver
     * and does not hold the context alive.
     */
    private static class NotifyTask extends AsyncTask<String, Integer, Boolean> {

        private WeakReference<Context> contextRef;
        private final PowerManager.WakeLock wakeLock;

        public NotifyTask(Context context, PowerManager.WakeLock wakeLock) {
            contextRef = new WeakReference<>(context);
            this.wakeLock = wakeLock;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                Context context = contextRef.get();
                if (context != null) {
                    showNotifications(context);
                }
            } catch (Exception e) {
                RingtoneCache.logError(e, "Failed to send notification");
            }
            wakeLock.release();

            return true;
        }
    }
}
