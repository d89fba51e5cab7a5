/*
 * Tests the search screen and the ringtone request form under Robolectric, against a StandInServer
 * class rule shared by the class. Before each test, the app's remote config is awaited, so the
 * screens read the config values from the start. Server answers arrive asynchronously, so each
 * check polls: it calls AppLauncher.idle up to 100 times until the list or adapter holds what is
 * expected, and only then asserts. The request test also reads the server's request log, to prove
 * what was posted and what was not.
 */
package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.ui.RingAutoCompleteTextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandInServer;

/** Search with suggestions and keywords, and the ringtone request, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class SearchAndRequestTest {
    /**
     * The class rule starts one server for all the tests of this class, and its received log is
     * what the request test inspects.
     */
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    /**
     * Runs before every test, so no test starts the app while the config is still loading.
     */
    @Before
    public void waitForConfig() throws Exception {
        AppLauncher.waitForConfig();
    }

    /**
     * Polls until the results list has an adapter with at least one row, giving up after 100
     * idles. It returns the row count, or 0 if no adapter was ever set.
     */
    private static int rows(SearchActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) AppLauncher.idle();
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The footer's search tab on the home screen. */
    private static SearchActivity searchFromHome() throws Exception {
        MainActivity main = AppLauncher.startApp();
        main.findViewById(R.id.flooterSearch).performClick();
        SearchActivity activity = AppLauncher.opened(main, SearchActivity.class);
        AppLauncher.assertShown(activity.findViewById(R.id.iconClose), activity.findViewById(R.id.inputTextSearch),
                activity.findViewById(R.id.call_request), activity.findViewById(R.id.search_container));
        return activity;
    }

    @Test
    public void searchShowsKeywordsSuggestionsAndResults() throws Exception {
        SearchActivity activity = searchFromHome();
        // An empty box lists the server's keywords.
        java.util.List<String> expected = java.util.Arrays.asList("dance", "piano", "summer", "whistle");
        // A TreeSet keeps the collected hashtags sorted, so the failure message lists them in a
        // stable order.
        java.util.Set<String> shown = new java.util.TreeSet<>();
        // The set is cleared and refilled on each pass, because the adapter may be replaced
        // between idles as the keywords load.
        for (int t = 0; t < 100 && !shown.containsAll(expected); t++) {
            AppLauncher.idle();
            shown.clear();
            RecycleViewRingtoneAdapter keywords = (RecycleViewRingtoneAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
            for (int i = 0; keywords != null && i < keywords.getItemCount(); i++) {
                // Only rows that carry a hashtag count as keywords. Other rows in the same adapter
                // are skipped.
                if (keywords.getCollection(i).getHashtag() != null) shown.add(keywords.getCollection(i).getHashtag());
            }
        }
        assertTrue(shown.toString(), shown.containsAll(expected));

        RingAutoCompleteTextView input = activity.findViewById(R.id.inputTextSearch);
        input.setText("sum");
        // The suggestions load asynchronously after the text changes, so this waits until the
        // dropdown adapter has an entry.
        for (int i = 0; i < 100 && input.getAdapter().getCount() == 0; i++) AppLauncher.idle();
        assertEquals("Summer Vibes", ((com.sollelio.tiktok.collections.model.Suggestion) input.getAdapter().getItem(0)).getName());

        input.setText("piano");
        // Submitting through the keyboard's search action runs the search for "piano", and it must
        // return exactly one result.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && ((RecycleViewRingtoneAdapter) list.getAdapter()).getListRingtone().size() != 1; i++) AppLauncher.idle();
        assertEquals("Piano Loop", ((RecycleViewRingtoneAdapter) list.getAdapter()).getListRingtone().get(0).getName());
    }

    @Test
    public void searchOpenedWithAKey() throws Exception {
        // A notification's tap: the launcher hands its search key on to the home screen.
        MainActivity main = AppLauncher.startApp(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StartActivity.class)
                .putExtra("onSearchKey", "dance"));
        SearchActivity activity = AppLauncher.opened(main, SearchActivity.class);
        // The returned count is not needed here: the call only waits for the results to arrive.
        rows(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("Dance Beat", ((RecycleViewRingtoneAdapter) list.getAdapter()).getListRingtone().get(0).getName());
    }

    @Test
    public void requestChecksItsFieldsThenPostsAndCloses() throws Exception {
        SearchActivity search = searchFromHome();
        search.findViewById(R.id.call_request).performClick();
        RequestRingtoneActivity activity = AppLauncher.opened(search, RequestRingtoneActivity.class);
        AppLauncher.assertShown(activity.findViewById(R.id.tvNew), activity.findViewById(R.id.tvUpdate), activity.findViewById(R.id.name),
                activity.findViewById(R.id.singer), activity.findViewById(R.id.mail), activity.findViewById(R.id.btnSend));
        ((EditText) activity.findViewById(R.id.mail)).setText("not-a-mail");
        activity.findViewById(R.id.btnSend).performClick();
        AppLauncher.idle();
        AppLauncher.assertShown(activity.findViewById(R.id.txtErrMail), activity.findViewById(R.id.txtErrName), activity.findViewById(R.id.btnSend));
        assertTrue(standIn.get().received("/api/request").isEmpty());

        ((EditText) activity.findViewById(R.id.mail)).setText("me@example.com");
        ((EditText) activity.findViewById(R.id.name)).setText("Ocean Waves");
        activity.findViewById(R.id.btnSend).performClick();
        // The name error hides as soon as send is clicked, before any server reply, once a name is
        // filled in.
        assertEquals(View.GONE, activity.findViewById(R.id.txtErrName).getVisibility());
        // Finishing waits on the server's reply, hence the polling.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) AppLauncher.idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_send_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.get().received("/api/request").get(0).contains("Ocean Waves"));
        // Only the fields present at the second send are posted. The address rejected earlier
        // never reaches the server.
        assertFalse(standIn.get().received("/api/request").get(0).contains("not-a-mail"));
    }
}
