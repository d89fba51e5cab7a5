package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer;

/** The home tab: the server's ringtones, then its collections and more apps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class HomeTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        testsupport.MainApplication.server = server.url();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        testsupport.MainApplication.server = null;
    }

    private static Set<String> collections(RecycleViewRingtoneAdapter adapter) {
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getCollection(i).getHashtag() != null) shown.add(adapter.getCollection(i).getHashtag());
        }
        return shown;
    }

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
        assertEquals("Dance Beat", adapter.getListRingtone().get(0).getName());
        // The collections follow a second later; the "tiktok" one that home shows is left out.
        for (int i = 0; i < 100 && moreApps(adapter).isEmpty(); i++) AppLauncher.idle();
        // Three of the server's six apps, picked at random.
        assertEquals(moreApps(adapter).toString(), 3, moreApps(adapter).size());
        assertTrue(collections(adapter).toString(), collections(adapter).contains("funny"));
        assertTrue(!collections(adapter).contains("tiktok"));
    }
}
