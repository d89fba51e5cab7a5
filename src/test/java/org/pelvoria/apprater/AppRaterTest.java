/*
 * Exercises the AppRater more-apps dialog against a StubServer that serves the apps list, the
 * icons and the click pings. setUp builds a plain activity and points the RaterConfig singleton's
 * URLs at the server; tests that need another URL change it afterwards. Each test shows the dialog
 * and waits with waitFor, which also idles the main looper. It then checks the grid, the store
 * intent started by a tap and the ping the server receives. Other tests cover the fallbacks when
 * offline or when the list cannot be loaded.
 */
package org.pelvoria.apprater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelvoria.apprater.model.RaterConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRaterTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RaterConfig config = RaterConfig.getInstance();
        config.setContext(activity);
        config.setAppsUrl(server.url() + "/apps");
        config.setIconBaseUrl(server.url() + "/");
        // The %s receives the tapped app's id, which the first test looks for among the requests
        // on /apps/click.
        config.setPingUrlFormat(server.url() + "/apps/click?id=%s");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void moreAppsDialogListsUpToFourAppsWithIconsAndATapOpensTheStorePage() throws Exception {
        // Ads are switched off in this test; the last test leaves them on.
        AppRater.create(RaterConfig.getInstance()).setAdsEnabled(false).show();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.app_list);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Four rows are expected from the list the server returns.
        assertEquals(4, grid.getAdapter().getCount());

        View row = grid.getAdapter().getView(0, null, grid);
        ImageView icon = row.findViewById(R.id.icon);
        // Icons load in the background, so waitFor idles the looper until the drawable is a
        // bitmap, 48 px wide here.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        String title = ((TextView) row.findViewById(R.id.app_title)).getText().toString();
        assertFalse(title.isEmpty());

        // The app's id sits in the row's tag under app_data; it is read before the click so the
        // ping can be matched.
        String id = ((org.pelvoria.apprater.model.AppInfo) row.getTag(R.id.app_data)).getId();
        grid.getOnItemClickListener().onItemClick(grid, row, 0, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=com.example."));
        // The store URL must carry an encoded campaign parameter, with '=' percent-encoded as %3D.
        assertTrue(store.getDataString().contains("utm_campaign%3Dmoreapp"));
        // The click ping is sent asynchronously, so its arrival is awaited before the dialog and
        // the activity are checked.
        waitFor(() -> server.received("/apps/click").contains(id));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoClickCountingATapStillOpensTheStorePage() throws Exception {
        // With a null ping format no click is counted, yet a tap must still start the store
        // activity and close the dialog.
        RaterConfig.getInstance().setPingUrlFormat(null);
        AppRater.create(RaterConfig.getInstance()).setAdsEnabled(false).show();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.app_list);
        grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineTheDialogShowsItsNoMoreAppsText() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRater.create(RaterConfig.getInstance()).setAdsEnabled(false).show();
        // Offline, one idle is enough: the dialog shows at once with its no-more-apps text and a
        // hidden grid.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.text_no_more_apps),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.app_list).getVisibility());
    }

    @Test
    public void anUnreachableListFallsBackAndTheNativeAdAreaStaysHidden() throws Exception {
        // A path the server does not serve, so loading the list fails; ads stay enabled in this
        // test.
        RaterConfig.getInstance().setAppsUrl(server.url() + "/missing");
        AppRater.create(RaterConfig.getInstance()).show();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.app_list).getVisibility());
        // The native ad never loads here, so its area is not made visible.
        ShadowLooper.idleMainLooper();
        // The ad area counts as not shown if it is hidden or has zero height.
        assertTrue(dialog.findViewById(R.id.my_native_ad).getVisibility() != View.VISIBLE
                || dialog.findViewById(R.id.my_native_ad).getHeight() == 0);
    }

    /**
     * Each round idles the main looper, so posted UI work runs, then sleeps 50 ms for background
     * threads. After up to 200 rounds, about 10 s, the condition is asserted once more and the
     * test fails if it is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
