package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.settings.AppSettings;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.StandInServer;

/** The start with the stand-in server that the "ringtones.server" setting points at. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class AppStartTest {
    /**
     * One server serves every test in this class, because JUnit applies a class rule once around
     * all of them.
     */
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    @Test
    public void startReachesTheHomeListFromTheServer() throws Exception {
        MainActivity main = AppLauncher.startApp();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The home tab lists the "tiktok" collection of the server's catalogue.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void configFromTheServerWinsOverTheShippedOne() throws Exception {
        AppLauncher.startApp();
        // The server's own URL plus "/api/" replaces the shipped empty value, which shows the
        // fetched config was applied.
        assertEquals(standIn.get().url() + "/api/", ServerConfig.getInstance().getServer());
        assertEquals("US", AppSettings.getInstance().getCountry());
        // Full data is on only with the server's config; the offline start leaves it off.
        assertTrue(AppSettings.getInstance().getFullData());
        // The purchase screen's title and its success message name the app.
        assertEquals("Ringtones", com.tp.inappbilling.billing.BillingManager.getInstance().getAppName());
    }
}
