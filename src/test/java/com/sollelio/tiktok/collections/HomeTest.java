/*
 * Drives the home screen, the collections tab, the drawer and the favourites list under
 * Robolectric against a local HTTP server held by a class rule, checking what the lists show and
 * what the server receives. Each test starts the app through AppLauncher and then idles the looper
 * in bounded loops until the asynchronous loads land. Assertions read the
 * RecycleViewRingtoneAdapter behind a RecyclerView. Two helpers reduce an adapter's rows to sorted
 * sets of names, and openCollection drives the collections tab to one hashtag and returns its list
 * for further polling.
 */
package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.tone.MediaFolder;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import testsupport.StandInServer;

/** The home and collections tabs, and a favourite from the detail screen in the My ringtones tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class HomeTest {
    /**
     * The rule is static, so one server serves every test in the class; its received(path) record
     * is what the click-count assertion reads.
     */
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    /**
     * The loop calls getHashtag on every position, so getCollection must return an object for each
     * row; rows whose hashtag is null are skipped. A TreeSet drops duplicates and sorts, so
     * toString() in failure messages is stable.
     */
    private static Set<String> collections(RecycleViewRingtoneAdapter adapter) {
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getCollection(i).getHashtag() != null) shown.add(adapter.getCollection(i).getHashtag());
        }
        return shown;
    }

    /**
     * Same reduction for more-app rows, but here getMoreApp can itself be null for other rows, so
     * both the app and its name are checked.
     */
    private static Set<String> moreApps(RecycleViewRingtoneAdapter adapter) {
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getMoreApp(i) != null && adapter.getMoreApp(i).getName() != null) shown.add(adapter.getMoreApp(i).getName());
        }
        return shown;
    }

    @Test
    public void homeListsRingtonesCollectionsAndMoreApps() throws Exception {
        MainActivity main = AppLauncher.startApp();
        RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
        // Read without waiting, so startApp must return with the ringtone list already filled.
        assertEquals("Dance Beat", adapter.getListRingtone().get(0).getName());
        // The collections follow a second later; the "tiktok" one that home shows is left out.
        for (int i = 0; i < 100 && moreApps(adapter).isEmpty(); i++) AppLauncher.idle();
        // Three of the server's six apps, picked at random.
        assertEquals(moreApps(adapter).toString(), 3, moreApps(adapter).size());
        assertTrue(collections(adapter).toString(), collections(adapter).contains("funny"));
        assertTrue(!collections(adapter).contains("tiktok"));

        // A tap on a more-apps row opens its store page and counts the click on the server.
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // RecyclerView binds holders only for rows it has laid out, so scrolling to the last
        // position is what lets rows near the end get view holders.
        list.scrollToPosition(adapter.getItemCount() - 1);
        android.view.View app = null;
        // Up to 40 idle passes, each scanning every position and keeping the first row that
        // contains a more_app_click view; if none turns up, app stays null and the test fails at
        // the getTag call.
        for (int t = 0; t < 40 && app == null; t++) {
            AppLauncher.idle();
            for (int p = 0; p < adapter.getItemCount(); p++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(p);
                if (app == null && row != null && row.itemView.findViewById(R.id.more_app_click) != null) app = row.itemView.findViewById(R.id.more_app_click);
            }
        }
        // The clickable view's tag carries the App model, which gives both the expected store id
        // and the id the server should record.
        com.sollelio.tiktok.collections.model.App tapped = (com.sollelio.tiktok.collections.model.App) app.getTag();
        app.performClick();
        // Robolectric records the intent the click started instead of launching it, and
        // getNextStartedActivity hands it back.
        android.content.Intent store = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=" + tapped.getUrl() + "&"));
        // The click is reported to the server asynchronously, so poll up to 50 idles until the
        // route has any request.
        for (int i = 0; i < 50 && standIn.get().received("/api/apps/click").isEmpty(); i++) AppLauncher.idle();
        // Exactly one request must reach the route, and its body must equal the tapped app's id.
        assertEquals(java.util.Collections.singletonList(tapped.getId()), standIn.get().received("/api/apps/click"));
    }

    @Test
    public void homeStartedOfflineReloadsWhenTheNetworkComesBack() throws Exception {
        // Runs before the network is cut, so only the activity start happens offline.
        AppLauncher.waitForConfig();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) MainApplication.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The live NetworkInfo is kept to restore it later; setting null makes
        // getActiveNetworkInfo report no network.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        // setup() takes the activity through create, start and resume.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Twenty idle passes give any load a chance to run, so zero rows afterwards shows nothing
        // was shown offline.
        for (int i = 0; i < 20; i++) AppLauncher.idle();
        assertEquals(0, AppLauncher.rows(controller.get().getWindow().getDecorView()));

        // Back online: the next resume asks the lists to reload (UpdateListView).

        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);
        // The activity is already resumed, so it has to pass through pause before resume counts as
        // a new lifecycle step.
        controller.pause().resume();
        for (int i = 0; i < 100 && AppLauncher.rows(controller.get().getWindow().getDecorView()) == 0; i++) AppLauncher.idle();
        // The adapter is read from the same RecyclerView found before the reload.
        assertEquals("Dance Beat", ((RecycleViewRingtoneAdapter) list.getAdapter()).getListRingtone().get(0).getName());
    }

    @Test
    public void theMenuButtonOpensTheDrawerWithMoreApps() throws Exception {
        MainActivity main = AppLauncher.startApp();
        RecycleViewRingtoneAdapter home = (RecycleViewRingtoneAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
        // Waits for the more-apps load so the drawer's list has data when it opens.
        for (int i = 0; i < 100 && moreApps(home).isEmpty(); i++) AppLauncher.idle();
        // On the home tab the header's tab icon is the drawer's button.
        AppLauncher.assertShown(main.findViewById(R.id.ivHeaderIcon));
        main.findViewById(R.id.ivHeaderIcon).performClick();
        AppLauncher.idle();
        // The drawer slides open (an animation the host draws) with three of the server's apps.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.divider_more_app).getVisibility());
        RecyclerView drawerApps = main.findViewById(R.id.rc_more_app);
        // The drawer's RecyclerView uses the same adapter class, so the moreApps helper works on
        // it too.
        assertEquals(3, moreApps((RecycleViewRingtoneAdapter) drawerApps.getAdapter()).size());
    }

    @Test
    public void aFavouriteFromDetailShowsInTheFavouritesTab() throws Exception {
        MainActivity main = AppLauncher.startApp();
        DetailActivity detail = AppLauncher.openFirstRow(main);
        detail.findViewById(R.id.ivFavorite).performClick();
        // The toast text is the FAVORITE folder's label, resolved through the activity's
        // resources.
        assertEquals(detail.getString(MediaFolder.FAVORITE.getLabelRes()), ShadowToast.getTextOfLatestToast());
        // Finishing the detail screen returns to main before its tab is read.
        detail.finish();

        // myRingtones opens the My ringtones tab on the given button and returns that tab's
        // adapter; the entry just favourited comes first.
        assertEquals("Dance Beat", AppLauncher.myRingtones(main, R.id.btn_favorite).getListRingtone().get(0).getName());
    }

    @Test
    public void aFavouriteFromAListRowShowsInTheFavouritesTabPagedAsItScrolls() throws Exception {
        MainActivity main = AppLauncher.startApp();
        // Twenty-four favourites from earlier days.
        java.util.List<com.sollelio.tiktok.collections.model.Ringtone> earlier = new java.util.ArrayList<>();
        // Ids 1001 to 1024, named "Saved 1" to "Saved 24", all marked favourite.
        for (int i = 1; i <= 24; i++) earlier.add(com.sollelio.tiktok.collections.model.Ringtone.newRingtone(String.valueOf(1000 + i), "Saved " + i, "files/saved" + i + ".wav").favorite(true));
        com.sollelio.tiktok.collections.core.RingtoneCache.saveFavorites(main, earlier);
        RecyclerView home = main.findViewById(R.id.recycler_view);
        // Favouriting row 0 ("Dance Beat") brings the list to 24 + 1 = 25 entries.
        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_favorite).performClick();

        RecycleViewRingtoneAdapter favourites = AppLauncher.myRingtones(main, R.id.btn_favorite);
        RecyclerView mine = main.findViewById(R.id.recycler_profile);
        // The newest first, twenty to a page; the rest come as the list scrolls to its end.
        assertEquals("Dance Beat", favourites.getListRingtone().get(0).getName());
        // Only the first page of 20 is loaded when the tab opens.
        assertEquals(20, favourites.getListRingtone().size());
        // Each pass scrolls to the last loaded row, which is what asks for the next page; the loop
        // ends as soon as the size moves off 20.
        for (int i = 0; i < 40 && favourites.getListRingtone().size() == 20; i++) {
            mine.scrollToPosition(favourites.getItemCount() - 1);
            AppLauncher.idle();
        }
        // 25 entries in pages of 20 are two pages: 20, then the remaining 5.
        assertEquals(25, favourites.getListRingtone().size());
    }

    /** Opens the collections tab and taps the collection with this tag; returns the tab's list. */
    private static RecyclerView openCollection(MainActivity main, String tag) throws Exception {
        // The footer button that switches to the collections tab.
        main.findViewById(R.id.flooterCollection).performClick();
        AppLauncher.idle();
        RecyclerView list = null;
        // The loop keeps the last CollectionFragment it meets; if there is none, list stays null.
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.sollelio.tiktok.collections.fragment.CollectionFragment) list = fragment.getView().findViewById(R.id.recycler_view);
        }
        // found stays -1 until a row carries the tag and is also bound as a CollectionHolder; the
        // adapter may still be null while the tab loads.
        int found = -1;
        for (int i = 0; i < 100 && found < 0; i++) {
            AppLauncher.idle();
            RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) list.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getItemCount(); p++) {
                // Both checks are needed because a row's data can be in the adapter before its
                // holder is laid out, and only a holder has the layout to click.
                if (tag.equals(adapter.getCollection(p).getHashtag())
                        && list.findViewHolderForAdapterPosition(p) instanceof RecycleViewRingtoneAdapter.CollectionHolder) found = p;
            }
        }
        ((RecycleViewRingtoneAdapter.CollectionHolder) list.findViewHolderForAdapterPosition(found)).layout.performClick();
        // The same RecyclerView then shows the opened collection's contents, which callers poll.
        return list;
    }

    @Test
    public void collectionsTabOpensACollectionByTagAndBackReturns() throws Exception {
        MainActivity main = AppLauncher.startApp();
        RecyclerView list = openCollection(main, "funny");
        // The "funny" collection holds two ringtones on this server, so the loop waits for exactly
        // two.
        for (int i = 0; i < 100 && ((RecycleViewRingtoneAdapter) list.getAdapter()).getListRingtone().size() != 2; i++) AppLauncher.idle();
        assertEquals("Happy Whistle", ((RecycleViewRingtoneAdapter) list.getAdapter()).getListRingtone().get(0).getName());
        // The other collections follow the ringtones, without the one open.
        java.util.Set<String> others = new java.util.HashSet<>();
        // The set gathers hashtags across passes, so a row seen in any pass counts; polling stops
        // once "tiktok" appears.
        for (int i = 0; i < 100 && !others.contains("tiktok"); i++) {
            AppLauncher.idle();
            RecycleViewRingtoneAdapter adapter = (RecycleViewRingtoneAdapter) list.getAdapter();
            for (int p = 0; p < adapter.getItemCount(); p++) others.add(adapter.getCollection(p).getHashtag());
        }
        // Unlike home, "tiktok" is listed here, while the open "funny" one is left out.
        assertTrue(others.contains("tiktok") && !others.contains("funny"));
        // Inside a collection the menu button stands in for the tab icon; the title and VIP stay.
        AppLauncher.assertShown(main.findViewById(R.id.ivBtnMenu), main.findViewById(R.id.tvHeaderTitle), main.findViewById(R.id.btn_vip_label));

        main.onBackPressed();
        AppLauncher.idle();
        // A static flag on CollectionFragment records whether a collection is open; back must
        // clear it.
        assertTrue(!com.sollelio.tiktok.collections.fragment.CollectionFragment.isShowDetailCollection);
    }

    @Test
    public void theTrendingCollectionListsTheTrendingRingtones() throws Exception {
        // The trending collection is opened by RingtoneCache's trendingKey used as its tag.
        RecyclerView list = openCollection(AppLauncher.startApp(), com.sollelio.tiktok.collections.core.RingtoneCache.trendingKey);
        for (int i = 0; i < 100 && ((RecycleViewRingtoneAdapter) list.getAdapter()).getListRingtone().size() < 2; i++) AppLauncher.idle();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.sollelio.tiktok.collections.model.Ringtone ringtone : ((RecycleViewRingtoneAdapter) list.getAdapter()).getListRingtone()) names.add(ringtone.getName());
        // Checks both the order and that there are no more than these two.
        assertEquals(java.util.Arrays.asList("Summer Vibes", "Night Drive"), names);
    }
}
