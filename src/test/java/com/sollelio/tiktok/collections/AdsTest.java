package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollelio.tiktok.collections.o0.RingtoneCache;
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
    public void aVipUserLeavesDetailWithNoInterstitial() throws Exception {
        MainActivity main = AppLauncher.startApp();
        // The server now holds a subscription; the app asks again as it does after a config load.
        standIn.get().setPaid(MOBILE_ID, "com.tp.produce.one_month", System.currentTimeMillis() + 86_400_000L);
        BillingManager.getInstance().startConnectionInit();
        for (int i = 0; i < 100 && !BillingManager.getInstance().isVip(); i++) AppLauncher.idle();
        assertTrue(BillingManager.getInstance().isVip());

        DetailActivity detail = openDetail(main);
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // The subscription ends, for the other tests of this server.
        standIn.get().setPaid(MOBILE_ID, "com.tp.produce.one_month", System.currentTimeMillis() - 1000);
    }
}
