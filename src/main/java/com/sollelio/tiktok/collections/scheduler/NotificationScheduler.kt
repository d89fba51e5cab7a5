/*
 * Schedules the app's local notifications as one-time WorkManager requests, one per notification
 * type. The open-app entry point checks the notify setting, creates the channel, cancels queued
 * notification work that lacks the current version tag, then calls the per-type scheduler for each
 * of the four workers. The per-type scheduler skips the Friday, sale-off and Noel types if one is
 * already queued, and otherwise cancels old work of that type and enqueues a fresh request. All
 * requests share the "local_notify" tag, which lets them be listed or cancelled as a group.
 */
package com.sollelio.tiktok.collections.scheduler

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.await
import com.sollelio.tiktok.collections.R
import com.sollelio.tiktok.collections.core.RingtoneCache.logDebug
import com.sollelio.tiktok.collections.notification.worker.BaseNotifyWorker
import com.sollelio.tiktok.collections.notification.worker.FridayNotifyWorker
import com.sollelio.tiktok.collections.notification.worker.IAPSaleOffNotifyWorker
import com.sollelio.tiktok.collections.notification.worker.NoelNotifyWorker
import com.sollelio.tiktok.collections.notification.worker.RemindOpenAppNotifyWorker
import com.sollelio.tiktok.collections.settings.AppSettings
import com.sollelio.tiktok.collections.resource.NotifyTimeUtil
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; WorkManager's queue is the only shared state, so calls from different
 * places coordinate only through tags.
 */
object NotificationScheduler {

    /**
     * Fires at the next Friday occurrence; the delay is the whole seconds between now and the
     * target, so with now at 10:00:30 and the target at 10:05:00 the request waits 270 seconds.
     */
    private fun buildFridayWork(clazz: Class<out Activity>): OneTimeWorkRequest.Builder {
        val inputData = Data.Builder()
            .putString(
                "activity_name", clazz.name
            )
            .build()
        val target = FridayNotifyWorker.nextOccurrence(
            isDebug = true
        )
        val delay = Duration.between(LocalDateTime.now(), target)
        return OneTimeWorkRequestBuilder<FridayNotifyWorker>()
            .setInitialDelay(delay.seconds, TimeUnit.SECONDS)
            .addTag(target.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")))
            .setInputData(inputData)
    }

    /**
     * Returns null when computeTarget yields no Sunday target, and then the caller enqueues
     * nothing for this type.
     */
    private fun buildSaleOffWork(clazz: Class<out Activity>): OneTimeWorkRequest.Builder? {
        val inputData = Data.Builder()
            .putString(
                "activity_name", clazz.name
            )
            .build()
        IAPSaleOffNotifyWorker.Companion.computeTarget(DayOfWeek.SUNDAY, true)?.let {
            val delay = Duration.between(LocalDateTime.now(), it)
            return OneTimeWorkRequestBuilder<IAPSaleOffNotifyWorker>()
                .setInitialDelay(delay.seconds, TimeUnit.SECONDS)
                .addTag(it.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")))
                .setInputData(inputData)
        }
        return null
    }

    /**
     * Builds the input data only once a next Noel time exists; a null time gives a null builder.
     */
    private fun buildNoelWork(clazz: Class<out Activity>): OneTimeWorkRequest.Builder? {
        NoelNotifyWorker.Companion.nextNotifyTime()?.let { target ->
            val inputData = Data.Builder()
                .putString(
                    "activity_name", clazz.name
                )
                .build()
            val delay = Duration.between(LocalDateTime.now(), target)
            return OneTimeWorkRequestBuilder<NoelNotifyWorker>()
                .setInitialDelay(delay.seconds, TimeUnit.SECONDS)
                .addTag(target.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")))
                .setInputData(inputData)
        }
        return null
    }

    /**
     * Only the first interval is used here, so the array must be non-empty; with the default array
     * (1, 2, 3, 7) and index 0, the first reminder aims one day ahead before clampToDaytime
     * adjusts it.
     */
    private fun buildRemindWork(
        clazz: Class<out Activity>,
        notifyIntervalsDays: LongArray
    ): OneTimeWorkRequest.Builder {
        val now = LocalDateTime.now()
        val when_ = now.plusDays(notifyIntervalsDays[0])
        val target = NotifyTimeUtil.INSTANCE.clampToDaytime(when_)
        val inputData = Data.Builder()
            .putString(
                "activity_name", clazz.name
            )
            .putLongArray("intervals", notifyIntervalsDays)
            .putInt("interval_index", 0)
            .build()

        // Uses the same now as the target, so the delay matches the clamped target exactly.
        val delay = Duration.between(now, target)
        return OneTimeWorkRequestBuilder<RemindOpenAppNotifyWorker>()
            .setInitialDelay(delay.seconds, TimeUnit.SECONDS)
            .addTag(target.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")))
            .setInputData(inputData)
    }

    @JvmStatic
    fun cancelLocalNotifications(context: Context) {
        // Removes every request scheduleNotify enqueued, since each one carries "local_notify".
        WorkManager
            .getInstance(context)
            .cancelAllWorkByTag("local_notify")
    }

    fun createNotificationChannelV2(context: Context) {
        // Notification channels exist only from API 26; on older devices nothing is created.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = android.app.NotificationChannel(
                "superfunnycollection_notify_channel_v2",
                context.getString(R.string.app_name),
                android.app.NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = context.getString(R.string.app_name)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            // Calling this again with the same channel id does not add a second channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    @JvmStatic
    fun <T : BaseNotifyWorker> scheduleNotify(
        context: Context,
        clazz: Class<out Activity>,
        clazzWorker: Class<T>
    ) {
        // Runs as a fire-and-forget job: the caller returns at once and nothing waits for the
        // scheduling to finish.
        CoroutineScope(Dispatchers.Default).launch {
            logDebug("ScheduleNotify scheduling $clazzWorker")

            val workManager = WorkManager.getInstance(context)
            val builder = when {
                clazzWorker == RemindOpenAppNotifyWorker::class.java -> {
                    buildRemindWork(clazz, longArrayOf(1L, 2L, 3L, 7L))
                }

                clazzWorker == FridayNotifyWorker::class.java -> {
                    // WorkManager adds the worker class name to each request's tags by default, so
                    // this finds a queued request of the same type.
                    val alreadyEnqueuedWorks = workManager.getWorkInfos(
                        WorkQuery.Builder
                            .fromTags(listOf(clazzWorker.name))
                            .addStates(listOf(WorkInfo.State.ENQUEUED))
                            .build()
                    ).await().find { it.tags.contains(clazzWorker.name) }
                    if (alreadyEnqueuedWorks != null) {
                        logDebug("ScheduleNotify FRIDAY already enqueued ${alreadyEnqueuedWorks.tags}")
                        // Leaves before the cancel below, so a queued Friday request keeps its
                        // original time.
                        return@launch
                    }
                    buildFridayWork(clazz)
                }

                clazzWorker == IAPSaleOffNotifyWorker::class.java -> {
                    val alreadyEnqueuedWorks = workManager.getWorkInfos(
                        WorkQuery.Builder
                            .fromTags(listOf(clazzWorker.name))
                            .addStates(listOf(WorkInfo.State.ENQUEUED))
                            .build()
                    ).await().find { it.tags.contains(clazzWorker.name) }

                    if (alreadyEnqueuedWorks != null) {
                        logDebug("ScheduleNotify SaleOff already enqueued ${alreadyEnqueuedWorks.tags}")
                        return@launch
                    }
                    buildSaleOffWork(clazz)
                }

                clazzWorker == NoelNotifyWorker::class.java -> {
                    val alreadyEnqueuedWorks = workManager.getWorkInfos(
                        WorkQuery.Builder
                            .fromTags(listOf(clazzWorker.name))
                            .addStates(listOf(WorkInfo.State.ENQUEUED))
                            .build()
                    ).await().find { it.tags.contains(clazzWorker.name) }
                    if (alreadyEnqueuedWorks != null) {
                        logDebug("ScheduleNotify NOEL already enqueued ${alreadyEnqueuedWorks.tags}")
                        return@launch
                    }
                    buildNoelWork(clazz)
                }
                else -> null
            }
            // Clears any earlier request of this type, and for the remind type it is reached on
            // every call, so each call restarts its reminders at index 0.
            workManager
                .cancelAllWorkByTag(clazzWorker.name)
                .result
                .await()

            // A null builder, for example from sale-off or Noel with no next time, means the type
            // ends up cancelled and not rescheduled.
            if (builder != null) {
                workManager
                    .enqueue(
                        builder
                            .addTag("v1.0.6")
                            .addTag("local_notify")
                            .build()
                    )
                    .result
                    .await()
                logDebug("ScheduleNotify scheduled $clazzWorker")
            }
        }
    }

    @JvmStatic
    fun scheduleNotifyWhenOpenApp(context: Context, clazz: Class<out Activity>) {
        // When notifications are turned off, all queued notification work is dropped and no
        // channel is created.
        if (!AppSettings.getInstance().getNotifyEnabled()) {
            cancelLocalNotifications(context)
            return
        }
        logDebug("ScheduleNotify scheduleNotifyWhenOpenApp")

        createNotificationChannelV2(context)
        CoroutineScope(Dispatchers.Default).launch {
            val workManager = WorkManager.getInstance(context)
            val queryEnqueueWork = WorkQuery.Builder
                .fromTags(listOf("local_notify"))
                .addStates(listOf(WorkInfo.State.ENQUEUED))
                .build()
            // Pending work not tagged with the current version tag is cancelled before rescheduling
            workManager
                .getWorkInfos(queryEnqueueWork)
                .await()
                .forEach {
                    logDebug("ScheduleNotify running: ${it.tags}")
                    // Checks each queued request one by one and cancels it by id, awaiting each
                    // cancel before checking the next.
                    if (!it.tags.contains("v1.0.6")) {
                        workManager.cancelWorkById(it.id).result.await()
                        logDebug("ScheduleNotify cancelled ${it.tags}")
                    }
                }

            // Each call starts its own coroutine, so the four types are scheduled concurrently,
            // but only after the stale-work cleanup above has finished.
            scheduleNotify(context, clazz, RemindOpenAppNotifyWorker::class.java)
            scheduleNotify(context, clazz, FridayNotifyWorker::class.java)
            scheduleNotify(context, clazz, IAPSaleOffNotifyWorker::class.java)
            scheduleNotify(context, clazz, NoelNotifyWorker::class.java)
        }
    }

}
