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

import r.l_2;
import r.p_2;
import r.t.b0;
import r.y.d.w_2;

public final class CountdownUtils {

    /**
     * Maps ISO 8601 period strings to days. Periods not listed, such as months, are absent.
     */
    public final Map<String, Integer> getIsoPeriodDays() {
        return isoPeriodDays;
    }

    static {
        INSTANCE = new CountdownUtils();
        isoPeriodDays = b0.e(new l_2[]{
                p_2.a("P1W", 7),
                p_2.a("P2W", 14),
                p_2.a("P3W", 21),
                p_2.a("P4W", 28),
                p_2.a("P7D", 7),
                p_2.a("P6D", 6),
                p_2.a("P5D", 5),
                p_2.a("P4D", 4),
                p_2.a("P3D", 3),
                p_2.a("P2D", 2),
                p_2.a("P1D", 1)
        });
    }
    private static final Map<String, Integer> isoPeriodDays;
    public final static CountdownUtils INSTANCE;

    private CountdownUtils() { }

    public static Integer getSaleOffPercent(HashMap<String, SkuDetails> skuDetails) {
        r.y.d.l_2.e(skuDetails, "skuDetails");
        SkuDetails oneYears = skuDetails.get("com.tp.produce.one_year");
        if (oneYears != null) {
            SkuDetails saleOffs = skuDetails.get("com.tp.produce.sale.one_year");
            if (saleOffs != null) {
                // Percent saved by the sale SKU over the one-year SKU, from their d() values. 30
                // against 50 gives (1 - 0.6) × 100 = 40 before r.z.a.a. The result is null if
                // either SKU is missing.
                return r.z.a.a((1 - (double)saleOffs.d() * 1.0 / (double)oneYears.d()) * (double)100);
            }
        }

        return null;
    }

    public static Long getNextSaleOffTime(Context context) {
        r.y.d.l_2.e(context, "context");
        BillingPreferences.Factory prefsFactory = BillingPreferences.Companion;
        if (r.y.d.l_2.a(prefsFactory.create(context).getRunningSaleOff2(), Boolean.TRUE)) {
            Long lastSaleOff = prefsFactory.create(context).getLastSaleOffTime2();
            if (lastSaleOff != null) {
                // 21600000 ms is 6 hours after the last sale start. This applies only while the
                // running flag compares equal to TRUE.
                return lastSaleOff + (long)21600000;
            }
        }

        return null;
    }

    public static boolean isDailyReminderDue(Context context) {
        r.y.d.l_2.e(context, "context");
        Long lastSaleOff = BillingPreferences.Companion.create(context).getLastSaleOffTime2();
        // A missing time counts as 0, so elapsed becomes the whole epoch time and a reminder is
        // due.
        long elapsed = System.currentTimeMillis() - (lastSaleOff != null ? lastSaleOff : 0L);
        // 86400000 ms is 24 hours.
        return elapsed > (long)86400000;
    }

    public static boolean isCountdownExpired(Context context) {
        r.y.d.l_2.e(context, "context");
        BillingPreferences.Factory prefsFactory = BillingPreferences.Companion;
        Long lastSaleOffTime = prefsFactory.create(context).getLastSaleOffTime2();
        boolean result;
        if (lastSaleOffTime != null) {
            long lastSaleOff = lastSaleOffTime;
            // Same 6-hour window. Once it has passed, the running flag is also cleared as a side
            // effect.
            boolean expired = System.currentTimeMillis() - lastSaleOff > (long)21600000;
            if (expired) {
                prefsFactory.create(context).setRunningSaleOff(Boolean.FALSE);
            }

            result = expired;
        } else {
            // With no recorded start, the countdown counts as expired.
            result = true;
        }

        return result;
    }

    public static boolean isSaleOffActive(Context context) {
        r.y.d.l_2.e(context, "context");
        // Needs the config flag to compare equal to TRUE and at least 24 hours since the last sale
        // start.
        return r.y.d.l_2.a(BillingPreferences.Companion.create(context).isActiveSaleOffFromConfig2(), Boolean.TRUE) && isDailyReminderDue(context);
    }

    public static void scheduleSaleOffAlert(Context context) {
        r.y.d.l_2.e(context, "context");
        if (isSaleOffActive(context)) {
            w.a.a.a("SaleOff scheduled alert");
            // 40000 ms is a 40-second delay.
            WorkRequest workRequest = ((OneTimeWorkRequest.Builder)(new OneTimeWorkRequest.Builder(SaleOffInAppNotifyWorker.class)).setInitialDelay((long)40000, TimeUnit.MILLISECONDS)).build();
            r.y.d.l_2.d(workRequest, "OneTimeWorkRequestBuilde\u2026MILLISECONDS\n\t\t\t).build()");
            OneTimeWorkRequest request = (OneTimeWorkRequest)workRequest;

            // KEEP drops this request while earlier "sale_off_in_app" work is still enqueued, so
            // repeated calls do not stack alerts.
            WorkManager.getInstance(context).enqueueUniqueWork("sale_off_in_app", ExistingWorkPolicy.KEEP, request);
        }
    }

    public static void formatCountdown(TextView textView, long millis) {
        r.y.d.l_2.e(textView, "textView");
        w_2 stringCompanion = w_2.a;
        String format = "%02d:%02d:%02d";
        Object[] args = new Object[3];
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // Hours are not wrapped at 24. 90000000 ms shows "25:00:00".
        args[0] = unit.toHours(millis);
        args[1] = unit.toMinutes(millis) % (long)60;
        args[2] = unit.toSeconds(millis) % (long)60;
        String formatted = String.format(format, Arrays.copyOf(args, args.length));
        r.y.d.l_2.d(formatted, "java.lang.String.format(format, *args)");
        textView.setText((CharSequence)formatted);
    }

    public static boolean startSaleOffCountdown(Context context) {
        r.y.d.l_2.e(context, "context");
        // Starts only if the sale is active and the running flag compares equal to FALSE.
        if (isSaleOffActive(context) && r.y.d.l_2.a(BillingPreferences.Companion.create(context).getRunningSaleOff2(), Boolean.FALSE)) {
            BillingPreferences.Companion.create(context).setRunningSaleOff(Boolean.TRUE);
            // The flag and start time are written before scheduling, so getNextSaleOffTime and
            // isCountdownExpired see the new 6-hour window.
            BillingPreferences.Companion.create(context).setLastSaleOffTime(System.currentTimeMillis());
            WorkRequest workRequest = ((OneTimeWorkRequest.Builder)(new OneTimeWorkRequest.Builder(SaleOffWorker.class)).setInitialDelay((long)21600000, TimeUnit.MILLISECONDS)).build();
            r.y.d.l_2.d(workRequest, "OneTimeWorkRequestBuilde\u2026ILLISECONDS\n\t\t\t\t).build()");
            OneTimeWorkRequest request = (OneTimeWorkRequest)workRequest;

            // REPLACE cancels any earlier countdown work, so only the latest 6-hour timer runs.
            WorkManager.getInstance(context).enqueueUniqueWork("sale_off_countdown", ExistingWorkPolicy.REPLACE, request);

            return true;
        } else {
            return false;
        }
    }
}
