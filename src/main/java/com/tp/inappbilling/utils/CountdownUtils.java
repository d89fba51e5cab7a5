/*
 * Manages a timed sale offer whose state lives in BillingPreferences as a running flag and the
 * time the last countdown started. startSaleOffCountdown sets both and schedules SaleOffWorker to
 * run six hours later. isCountdownExpired and getNextSaleOffTime read the same six-hour window,
 * and clear cancels that work. A new countdown needs the config flag and more than 24 hours since
 * the last start. The class also formats remaining time as hh:mm:ss and computes the sale discount
 * percent.
 */
package com.tp.inappbilling.utils;

import android.content.Context;
import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.android.billingclient.api.SkuDetails;
import com.tp.inappbilling.prefs.BillingPreferences;
import com.tp.inappbilling.worker.SaleOffInAppNotifyWorker;
import com.tp.inappbilling.worker.SaleOffWorker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.math.MathKt;
import timber.log.Timber;
import java.util.Objects;

public final class CountdownUtils {

    public final Map<String, Integer> getIsoPeriodDays() {
        return isoPeriodDays;
    }

    static {
        INSTANCE = new CountdownUtils();
        // Maps ISO-8601 period codes to day counts, so P2W gives 14. Codes not listed, such as
        // P1M, have no entry.
        isoPeriodDays = MapsKt.mapOf(new Pair[]{
                TuplesKt.to("P1W", 7),
                TuplesKt.to("P2W", 14),
                TuplesKt.to("P3W", 21),
                TuplesKt.to("P4W", 28),
                TuplesKt.to("P7D", 7),
                TuplesKt.to("P6D", 6),
                TuplesKt.to("P5D", 5),
                TuplesKt.to("P4D", 4),
                TuplesKt.to("P3D", 3),
                TuplesKt.to("P2D", 2),
                TuplesKt.to("P1D", 1)
        });
    }
    private static final Map<String, Integer> isoPeriodDays;
    public final static CountdownUtils INSTANCE;

    private CountdownUtils() { }

    public static Integer getSaleOffPercent(HashMap<String, SkuDetails> skuDetails) {
        SkuDetails oneYears = skuDetails.get("com.tp.produce.one_year");
        if (oneYears != null) {
            SkuDetails saleOffs = skuDetails.get("com.tp.produce.sale.one_year");
            if (saleOffs != null) {
                // Percent saved by the sale SKU over the one-year SKU, from their micro prices. 30
                // against 50 gives (1 - 0.6) × 100 = 40 before rounding. The result is null if
                // either SKU is missing.
                return MathKt.roundToInt((1 - (double)saleOffs.getPriceAmountMicros() * 1.0 / (double)oneYears.getPriceAmountMicros()) * (double)100);
            }
        }

        return null;
    }

    public static Long getNextSaleOffTime(Context context) {
        BillingPreferences.Factory prefsFactory = BillingPreferences.factory;
        if (Objects.equals(prefsFactory.create(context).getRunningSaleOff(), Boolean.TRUE)) {
            Long lastSaleOff = prefsFactory.create(context).getLastSaleOffTime();
            if (lastSaleOff != null) {
                // 21,600,000 ms is six hours, so a start at 1,000,000 gives 22,600,000. The result
                // is null when no countdown is running or no start time is stored.
                return lastSaleOff + (long)21600000;
            }
        }

        return null;
    }

    public static boolean isDailyReminderDue(Context context) {
        Long lastSaleOff = BillingPreferences.factory.create(context).getLastSaleOffTime();
        // 86,400,000 ms is 24 hours. With no stored start the elapsed time is the whole epoch
        // time, so the reminder is due.
        long elapsed = System.currentTimeMillis() - (lastSaleOff != null ? lastSaleOff : 0L);
        return elapsed > (long)86400000;
    }

    public static boolean isCountdownExpired(Context context) {
        BillingPreferences.Factory prefsFactory = BillingPreferences.factory;
        Long lastSaleOffTime = prefsFactory.create(context).getLastSaleOffTime();
        boolean result;
        if (lastSaleOffTime != null) {
            long lastSaleOff = lastSaleOffTime;
            boolean expired = System.currentTimeMillis() - lastSaleOff > (long)21600000;
            if (expired) {
                // An expired window also clears the running flag, which lets a later
                // startSaleOffCountdown proceed.
                prefsFactory.create(context).setRunningSaleOff(Boolean.FALSE);
            }

            result = expired;
        } else {
            // No recorded start counts as expired, and the flag is left as it is.
            result = true;
        }

        return result;
    }

    public static boolean isSaleOffActive(Context context) {
        // A null or false config flag makes this false without reading the start time.
        return Objects.equals(BillingPreferences.factory.create(context).isActiveSaleOffFromConfig(), Boolean.TRUE) && isDailyReminderDue(context);
    }

    public static void scheduleSaleOffAlert(Context context) {
        if (isSaleOffActive(context)) {
            Timber.d("SaleOff scheduled alert");
            // Runs SaleOffInAppNotifyWorker 40 seconds later. With KEEP, a call made while one
            // request is still pending or running leaves that request in place instead of adding
            // another.
            WorkRequest workRequest = ((OneTimeWorkRequest.Builder)(new OneTimeWorkRequest.Builder(SaleOffInAppNotifyWorker.class)).setInitialDelay((long)40000, TimeUnit.MILLISECONDS)).build();
            OneTimeWorkRequest request = (OneTimeWorkRequest)workRequest;

            WorkManager.getInstance(context).enqueueUniqueWork("sale_off_in_app", ExistingWorkPolicy.KEEP, request);
        }
    }

    public static void formatCountdown(TextView textView, long millis) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = "%02d:%02d:%02d";
        Object[] args = new Object[3];
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // Hours are not wrapped at 24: 3,723,000 ms shows 01:02:03 and 90,000,000 ms shows
        // 25:00:00.
        args[0] = unit.toHours(millis);
        args[1] = unit.toMinutes(millis) % (long)60;
        args[2] = unit.toSeconds(millis) % (long)60;
        String formatted = String.format(format, Arrays.copyOf(args, args.length));
        textView.setText((CharSequence)formatted);
    }

    public static boolean startSaleOffCountdown(Context context) {
        // Starts only when the running flag is exactly FALSE. Any other value, including null,
        // leaves the state untouched and returns false.
        if (isSaleOffActive(context) && Objects.equals(BillingPreferences.factory.create(context).getRunningSaleOff(), Boolean.FALSE)) {
            BillingPreferences.factory.create(context).setRunningSaleOff(Boolean.TRUE);
            // Recording the start makes isDailyReminderDue false for the next 24 hours, so
            // isSaleOffActive blocks another start until then.
            BillingPreferences.factory.create(context).setLastSaleOffTime(System.currentTimeMillis());
            WorkRequest workRequest = ((OneTimeWorkRequest.Builder)(new OneTimeWorkRequest.Builder(SaleOffWorker.class)).setInitialDelay((long)21600000, TimeUnit.MILLISECONDS)).build();
            OneTimeWorkRequest request = (OneTimeWorkRequest)workRequest;

            // REPLACE cancels any pending countdown-end work and schedules this one, so the
            // scheduled end follows the latest start.
            WorkManager.getInstance(context).enqueueUniqueWork("sale_off_countdown", ExistingWorkPolicy.REPLACE, request);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends the sale countdown: its scheduled end is cancelled and the running flag cleared.
     */
    public static void clear(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork("sale_off_countdown");
        BillingPreferences.factory.create(context).setRunningSaleOff(Boolean.FALSE);
    }
}
