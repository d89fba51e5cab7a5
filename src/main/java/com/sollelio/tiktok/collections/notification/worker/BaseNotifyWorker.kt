/*
 * Runs one scheduled notification. doWork first lets the subclass queue its next run. Then, if the
 * "on_notify" setting allows, it takes a builder from the subclass, adds the shared icon, logo,
 * big-text style and auto-cancel, and posts it. Subclasses supply createNotification and may
 * override scheduleNext and getNotificationId.
 */
package com.sollelio.tiktok.collections.notification.worker

import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sollelio.tiktok.collections.R
import com.sollelio.tiktok.collections.analytics.Analytics
import com.sollelio.tiktok.collections.prefs.NotifyPrefs
import com.sollelio.tiktok.collections.resource.formatDate
import com.sollelio.tiktok.collections.settings.AppSettings
import com.sollelio.tiktok.collections.core.RingtoneCache
import java.util.Date

abstract class BaseNotifyWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {
    companion object {
        const val KEY_ACTIVITY_NAME = "activity_name"
        const val REQUEST_CODE_DEFAULT = 11
    }

    /**
     * Returning null makes doWork report failure without posting. doWork does not catch the
     * declared exception.
     */
    @Throws(ClassNotFoundException::class)
    abstract fun createNotification(): NotificationCompat.Builder?
    open fun scheduleNext(){}

    override fun doWork(): Result {
        // This runs before the settings check, so the next run is queued even when notifications
        // are off or no builder is produced.
        scheduleNext()
        try {

            // Only the debug log is guarded, so a failure while formatting it does not stop the
            // work.
            RingtoneCache.logDebug("ScheduleNotify doWork ${tags} ${Date().formatDate("dd-MM-yyyy HH:mm:ss")}")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A missing settings instance counts as off, and a missing key counts as on.
        if (AppSettings.getInstance()?.getBoolean("on_notify", true) == true) {
            val builder = createNotification() ?: return Result.failure()
            Analytics.getInstance().logEvent("e3_noti_receive_all")
            builder.setSmallIcon(R.drawable.ic_notifications)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.img_logo
                    )
                )
                .setStyle(NotificationCompat.BigTextStyle())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Every notification uses the package name as its tag, so only a fresh id from
            // getNotificationId keeps an earlier notification from being replaced.
            notificationManager.notify(context.getPackageName(), getNotificationId(), builder.build())

            return Result.success()
        }
        return Result.failure()
    }

    // Each notification gets the next value of a persisted counter as its id.
    open fun getNotificationId(): Int {
        var countNotify = NotifyPrefs.getInstance(context)
            .getLong("notify_count", 0L)
        NotifyPrefs.getInstance(context).put(
            "notify_count",
            ++countNotify
        )
        return countNotify.toInt()
    }
}
