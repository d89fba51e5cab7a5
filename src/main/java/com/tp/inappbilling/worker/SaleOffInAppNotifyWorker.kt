package com.tp.inappbilling.worker

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.tp.inappbilling.prefs.BillingPreferences

/**
 * Scheduled by CountdownUtils.scheduleSaleOffAlert: marks the in-app sale alert as pending and
 * tells an open screen ("sale_off_in_app"); a screen opened later shows it from the pending flag.
 */
class SaleOffInAppNotifyWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // The flag is written before the broadcast. If no screen is open to receive it, a later
        // screen still finds the alert pending.
        BillingPreferences.getOrCreate(applicationContext).setPendingSaleOffAlert(true)
        // setPackage keeps the broadcast within this app's package.
        applicationContext.sendBroadcast(Intent("sale_off_in_app").setPackage(applicationContext.packageName))
        return Result.success()
    }
}
