package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollelio.tiktok.collections.ads.AdHelper;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.tp.inappbilling.billing.BillingManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.StandInServer;

/** The no-ad paths: every load of the Mobile Ads stand-in fails, as with no fill. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class AdsTest {
    /**
     * The same user key is passed to both setPaid calls, so the second one ends the subscription
     * the first one granted.
     */
    private static final String MOBILE_ID = "a1b2c3d4e5f60718";
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    /** Opens the first home row's detail screen, as a tap does, with interstitials on. */
    private static DetailActivity openDetail(MainActivity main) throws Exception {
        AppSettings.getInstance().putSetting("supportInter", true).reset();
        AppSettings.getInstance().putSetting("count_down_session", RingtoneCache.getSessionCount());
        return AppLauncher.openFirstRow(main);
    }

    @Test
    public void withNoAdTheBannerHidesAndBackFromDetailStillCloses() throws Exception {
        MainActivity main = AppLauncher.startApp();
        View banner = main.findViewById(R.id.layout_mopub);
        // Waits at most 40 idle steps for the failed load to hide the banner.
        for (int i = 0; i < 40 && banner.getVisibility() != View.GONE; i++) AppLauncher.idle();
        assertEquals(View.GONE, banner.getVisibility());

        DetailActivity detail = openDetail(main);
        detail.onBackPressed();
        // The interstitial's show flow runs first; with no ad it closes the screen.
        assertFalse(detail.isFinishing());
        for (int i = 0; i < 80 && !detail.isFinishing(); i++) AppLauncher.idle();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withNoAppOpenAdComingBackShowsNothingAndFetchesAgain() throws Exception {
        MainActivity main = AppLauncher.startApp();
        // The app leaves the foreground: the host lists its process as no longer in front.
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(new java.util.ArrayList<>());
        AppLauncher.mainController.pause().stop();
        assertTrue(AppSettings.getInstance().isFromBackground());
        // Reset so the count covers only this return to the foreground.
        AdHelper.openAdRetryCount = 0;
        AppLauncher.mainController.restart().resume();
        for (int i = 0; i < 20; i++) AppLauncher.idle();
        // The show finds no ad and fetches (count 1); that load fails and is retried once (2).
        assertEquals(2, AdHelper.openAdRetryCount);
        // Coming back clears the flag even though no ad was shown.
        assertFalse(AppSettings.getInstance().isFromBackground());
        // No ad screen was started.
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withNoNativeAdTheListsNativeRowStaysHidden() throws Exception {
        AppLauncher.waitForConfig();
        AppSettings.getInstance().putSetting("supportNative", true).reset();
        MainActivity main = AppLauncher.startApp();
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recycler_view);
        View container = null;
        for (int t = 0; t < 100 && container == null; t++) {
            AppLauncher.idle();
            // Scrolls to the last row so later rows get bound. Only bound rows have a view holder
            // to search.
            list.scrollToPosition(list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1);
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
                androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(p);
                if (row != null && row.itemView.findViewById(R.id.nativeView) != null) container = row.itemView.findViewById(R.id.nativeView);
            }
        }
        // The more-apps row holds a native ad; every load fails, so its container stays hidden.
        for (int i = 0; i < 20; i++) AppLauncher.idle();
        // If no row ever held nativeView, container stays null and this line fails the test.
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void aVipUserLeavesDetailWithNoInterstitial() throws Exception {
        MainActivity main = AppLauncher.startApp();
        // The server now holds a subscription; the app asks again as it does after a config load.
        standIn.get().setPaid(MOBILE_ID, "com.tp.produce.one_month", System.currentTimeMillis() + 86_400_000L);
        BillingManager.getInstance().startConnectionInit();
        // At most 100 idle steps for the new purchase state to arrive.
        for (int i = 0; i < 100 && !BillingManager.getInstance().isVip(); i++) AppLauncher.idle();
        assertTrue(BillingManager.getInstance().isVip());

        DetailActivity detail = openDetail(main);
        detail.onBackPressed();
        // Finishing at once, without the delay the no-ad test sees, shows that no interstitial
        // flow ran first.
        assertTrue(detail.isFinishing());
        // The subscription ends, for the other tests of this server.
        standIn.get().setPaid(MOBILE_ID, "com.tp.produce.one_month", System.currentTimeMillis() - 1000);
    }

    @Test
    public void aListsAdStateReceiverCanBeLetGoTwice() throws Exception {
        MainActivity main = AppLauncher.startApp();
        com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter adapter = (com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter) ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
        adapter.unregisterAdsStateReceiver();
        // Passes only if the second call does not throw.
        adapter.unregisterAdsStateReceiver();
    }

    @Test
    public void anApiPathOfOneSegmentIsTimedWithoutFailing() throws Exception {
        AppLauncher.startApp();
        // A one-segment path; passes only if timing it throws nothing.
        com.sollelio.tiktok.collections.session.AppMetrics.getInstance().logApiLoadTime(okhttp3.HttpUrl.get(standIn.get().url() + "/download"), System.currentTimeMillis());
    }
}
