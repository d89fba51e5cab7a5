/*
 * Checks the sale-off countdown that CountdownUtils keeps in BillingPreferences and runs through
 * WorkManager. setUp clears the billing singletons and initialises WorkManager through Work.init
 * before creating the preferences, so each test gets fresh preferences. Tests call CountdownUtils
 * and then read the preferences or the unique work by name. Some run a worker synchronously with
 * Work.run and check what it changed.
 */
package com.tp.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.SkuDetails;
import com.tp.inappbilling.prefs.BillingPreferences;
import com.tp.inappbilling.utils.CountdownUtils;
import com.tp.inappbilling.worker.SaleOffInAppNotifyWorker;
import com.tp.inappbilling.worker.SaleOffWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import testsupport.Work;

@RunWith(RobolectricTestRunner.class)
@Config(application = BillingTestApp.class)
public class SaleOffTest {
    /**
     * One hour in milliseconds; the sale length and the gaps below are whole multiples of it.
     */
    private static final long HOUR = 3_600_000L;
    private Application app;
    private BillingPreferences prefs;

    @Before
    public void setUp() throws Exception {
        BillingTestApp.resetBillingModule();
        app = RuntimeEnvironment.getApplication();
        Work.init(app);
        prefs = BillingPreferences.getOrCreate(app);
    }

    @Test
    public void theSaleRunsSixHoursAndItsWorkerEndsIt() throws Exception {
        assertTrue(CountdownUtils.startSaleOffCountdown(app));
        assertEquals(Boolean.TRUE, prefs.getRunningSaleOff());
        // A sale ends six hours after its recorded start, so the next time is lastSaleOffTime + 6
        // × 3,600,000 ms.
        assertEquals(Long.valueOf(prefs.getLastSaleOffTime() + 6 * HOUR), CountdownUtils.getNextSaleOffTime(app));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sale_off_countdown").get();
        // The countdown is unique work named sale_off_countdown, still enqueued until the worker
        // is run by hand below.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // Running already, and less than a day since it started: no second sale.
        assertFalse(CountdownUtils.startSaleOffCountdown(app));

        // Running SaleOffWorker directly ends the sale at once: the running flag turns false and
        // there is no next sale time.
        Work.run(SaleOffWorker.class, app, Data.EMPTY);
        assertEquals(Boolean.FALSE, prefs.getRunningSaleOff());
        assertNull(CountdownUtils.getNextSaleOffTime(app));
    }

    @Test
    public void theSaleNeedsTheConfigSwitchAndADayBetweenTwoSales() {
        prefs.setActiveSaleOffFromConfig(false);
        assertFalse(CountdownUtils.startSaleOffCountdown(app));
        prefs.setActiveSaleOffFromConfig(true);
        // 23 hours since the last sale is under a day, so no sale yet; 25 hours is over it. Both
        // are past six hours, which the expiry check below relies on.
        prefs.setLastSaleOffTime(System.currentTimeMillis() - 23 * HOUR);
        assertFalse(CountdownUtils.isSaleOffActive(app));
        prefs.setLastSaleOffTime(System.currentTimeMillis() - 25 * HOUR);
        assertTrue(CountdownUtils.isSaleOffActive(app));
        // More than six hours after the start the countdown has expired and stops running.
        prefs.setRunningSaleOff(true);
        // isCountdownExpired also writes back: 25 hours after the start is past six, so it clears
        // the running flag.
        assertTrue(CountdownUtils.isCountdownExpired(app));
        assertEquals(Boolean.FALSE, prefs.getRunningSaleOff());
    }

    @Test
    public void theInAppAlertIsScheduledAndItsWorkerMarksItPending() throws Exception {
        CountdownUtils.scheduleSaleOffAlert(app);
        // scheduleSaleOffAlert enqueues exactly one unique work named sale_off_in_app.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("sale_off_in_app").get().size());
        Work.run(SaleOffInAppNotifyWorker.class, app, Data.EMPTY);
        assertEquals(Boolean.TRUE, prefs.isPendingSaleOffAlert());
        // Besides setting the pending flag, the worker sends a broadcast whose action matches the
        // work name.
        assertEquals("sale_off_in_app", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void theSaleAlertStaysOnATouchAndGoesOnASwipeUp() throws Exception {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        com.tp.inappbilling.ui.dialog.HeaderAlertBuilder alert = new com.tp.inappbilling.ui.dialog.HeaderAlertBuilder(activity);
        alert.show();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.View container = (android.view.View) activity.findViewById(R.id.btn_close).getParent();
        // The touch starts 60 px below the alert's bottom and the move ends at that bottom edge,
        // an upward swipe; the bare down touch must leave the alert visible.
        float below = container.getHeight() + 60;
        container.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, below, 0));
        assertEquals(android.view.View.VISIBLE, container.getVisibility());
        container.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 5, below - 60, 0));
        assertEquals(android.view.View.GONE, container.getVisibility());
    }

    @Test
    public void countdownTextAndSalePercent() throws Exception {
        TextView view = new TextView(app);
        // 25 h + 61 s gives 25:01:01: hours are not wrapped at 24, and 61,000 ms splits into one
        // minute and one second.
        CountdownUtils.formatCountdown(view, 25 * HOUR + 61_000);
        assertEquals("25:01:01", view.getText().toString());
        HashMap<String, SkuDetails> details = new HashMap<>();
        // With no SKUs there is nothing to compare, so no percent.
        assertNull(CountdownUtils.getSaleOffPercent(details));
        details.put("com.tp.produce.one_year", new SkuDetails("{\"productId\":\"com.tp.produce.one_year\",\"type\":\"subs\",\"price_amount_micros\":50000000}"));
        details.put("com.tp.produce.sale.one_year", new SkuDetails("{\"productId\":\"com.tp.produce.sale.one_year\",\"type\":\"subs\",\"price_amount_micros\":30000000}"));
        // Regular yearly 50,000,000 micros against sale yearly 30,000,000: (50 − 30) / 50 = 40 %.
        assertEquals(Integer.valueOf(40), CountdownUtils.getSaleOffPercent(details));
    }
}
