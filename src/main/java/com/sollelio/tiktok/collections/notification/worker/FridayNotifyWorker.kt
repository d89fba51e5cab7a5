/*
 * Posts the weekend notification and keeps itself running week after week. The base doWork calls
 * scheduleNext first, which enqueues another one-time request of this worker for the next Friday
 * at 17:30 and carries forward the activity name and current tags. createNotification then takes
 * the first notify entry of type "weekend", turns its objectId into extras for the activity named
 * in the input data, and returns a builder. A missing activity name or weekend entry skips only
 * this notification, because the next run is already queued.
 */
package com.sollelio.tiktok.collections.notification.worker

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.sollelio.tiktok.collections.analytics.Analytics
import com.sollelio.tiktok.collections.session.AppMetrics
import com.sollelio.tiktok.collections.core.AppSetupHelper
import com.sollelio.tiktok.collections.core.RingtoneCache
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import java.util.concurrent.TimeUnit

class FridayNotifyWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : BaseNotifyWorker(context, workerParams) {

    override fun createNotification(): NotificationCompat.Builder? {
        val activityName = inputData.getString(KEY_ACTIVITY_NAME) ?: return null
        val notifyList = AppSetupHelper.getNotifyList(context)
        val notify = notifyList.firstOrNull { it.type == "weekend" } ?: return null
        val name = notify.name
        val description = notify.description


        var openApp = ""
        var onSearchKey = ""
        // The objectId is lowercased before the prefix is stripped, so "MoreApp:Foo" yields
        // openApp "foo".
        notify.objectId?.also { objectId ->
            if (objectId.lowercase(Locale.getDefault()).startsWith("moreapp:")) {
                openApp = objectId.lowercase(Locale.getDefault()).replace("moreapp:", "")
            }

            if (objectId.lowercase(Locale.getDefault()).startsWith("keysearch:")) {
                onSearchKey = objectId.lowercase(Locale.getDefault()).replace("keysearch:", "")
            }
        }

        // Class.forName throws if the name is not a loadable class, and that exception propagates
        // out of doWork.
        val intent = Intent(context, Class.forName(activityName)).apply {
            putExtra("openApp", openApp)
            putExtra("onSearchKey", onSearchKey)
            putExtra("notify_tracking_tag", "notify_friday")
        }

        // The request code comes from the current time, so each notification gets its own
        // PendingIntent rather than updating an earlier one with the same code.
        val contentIntent = PendingIntent.getActivity(
            context,
            System.currentTimeMillis()
                .toString().hashCode(), intent, PendingIntent.FLAG_IMMUTABLE
        )


        Analytics.getInstance().logEvent("e3_noti_receive_friday")
        // AppMetrics must already be set up. A null instance throws here, and doWork does not
        // catch it.
        AppMetrics.getInstance()!!.logNotificationReceive("friday")

        // On Android 8 and later, the notification is shown only if a channel with this id exists.
        return NotificationCompat.Builder(
            context,
            "superfunnycollection_notify_channel_v2"
        )
            .setContentTitle(name)
            .setContentText(description)
            .setContentIntent(contentIntent)
    }

    override fun scheduleNext() {
        // Only the activity name is copied into the next request's input, so any other input keys
        // are dropped.
        val inputData = Data.Builder()
            .putString(
                KEY_ACTIVITY_NAME,
                this.inputData.getString(KEY_ACTIVITY_NAME)
            )
            .build()
        val nextScheduleTimeMillis = nextOccurrence()

        val notifyWork = WorkManager.getInstance(context)
        val builderNotifyWork = OneTimeWorkRequest.Builder(
            FridayNotifyWorker::class.java
        )
            .apply {
                // Every current tag is copied, except that any tag containing "time#" is replaced
                // by the new target formatted as time#dd-MM-yyyy HH:mm.
                tags.forEach {
                    var tag = it
                    if (tag.contains("time#")) {
                        tag =
                            nextScheduleTimeMillis
                                .format(
                                    DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")
                                )
                    }
                    addTag(tag)
                }
            }
        // Example: a run on Friday at 18:00 targets the next Friday at 17:30. That gives 7 days
        // minus 30 minutes, or 603000 seconds, and any fraction of a second is dropped.
        val initialDelay =
            Duration.between(LocalDateTime.now(), nextScheduleTimeMillis)


        notifyWork.enqueue(
            builderNotifyWork
                .setInitialDelay(initialDelay.seconds, TimeUnit.SECONDS)
                .setInputData(inputData)
                .build()
        )
    }

    companion object {
        // Next given weekday at hour:minute; today counts only when isDebug is set and the time has not passed yet.
        fun nextOccurrence(
            dayOfWeek: DayOfWeek = DayOfWeek.FRIDAY,
            hour: Int = 17,
            minute: Int = 30,
            isDebug: Boolean = false
        ): LocalDateTime {

            val now = LocalDateTime.now()
            val target: LocalDateTime

            // Example with isDebug set: at Friday 17:29 the target is today at 17:30, and at
            // Friday 17:31 it is next Friday. A time within the same minute, such as 17:30:45,
            // still counts as not passed.
            if (now.dayOfWeek == dayOfWeek && isDebug) {
                target = if (now.hour > hour || (now.hour == hour && now.minute > minute)) {
                    LocalDate.now().with(
                        TemporalAdjusters.next(
                            dayOfWeek
                        )
                    ).atTime(
                        hour,
                        minute
                    )
                } else LocalDate.now().atTime(hour, minute)

            } else {
                // TemporalAdjusters.next always picks a day strictly after today, so without
                // isDebug a run on Friday targets the Friday a week later.
                target = LocalDate.now().with(TemporalAdjusters.next(dayOfWeek)).atTime(hour, minute)
            }

            RingtoneCache.logDebug("ScheduleNotify weekly target ${target.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss"))}")
            return target
        }
    }
}
