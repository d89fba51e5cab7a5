package com.tp.inappbilling.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.tp.inappbilling.prefs.BillingPreferences

/**
 * Runs when the six-hour sale countdown started by CountdownUtils.startSaleOffCountdown is over:
 * the sale ends, so the screens show the regular prices again.
 */
class SaleOffWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // Clearing the flag is all the work. Success is always returned, so WorkManager never
        // retries it.
        BillingPreferences.getOrCreate(applicationContext).setRunningSaleOff(false)
        return Result.success()
    }
}
