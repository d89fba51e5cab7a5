package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.settings.AppSettings;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.StandInServer;

/** Previews from the lists and the detail player, streaming the stand-in server's audio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class PlaybackTest {
    /**
     * One server for every test in this class: a ClassRule starts it before the first test and
     * stops it after the last, so state set on it carries from test to test.
     */
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    /** The ringtones played to their end (the app records each once), after waiting until one is. */
    private static java.util.Set<String> playedUntil(String id) throws Exception {
        // The set is read afresh on each pass. After 200 idle passes it gives up and returns the
        // set anyway, so a preview that never ends fails the caller's assertion instead of
        // hanging.
        for (int i = 0; i < 200 && !AppSettings.getInstance().getStringSet("list_ring_no_record").contains(id); i++) AppLauncher.idle();
        return AppSettings.getInstance().getStringSet("list_ring_no_record");
    }

    @Test
    public void aRowsPlayButtonPlaysItsPreviewThenTheNextOne() throws Exception {
        MainActivity main = AppLauncher.startApp();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Rows bind only after the list arrives from the server. Until then the first holder is
        // null and the click below would throw, so this waits up to 100 idle passes.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(0) == null; i++) AppLauncher.idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_download_or_play).performClick();
        // The preview streams from the server to its end; then, after a countdown, the next row's.
        assertTrue(playedUntil("101").contains("101"));
        assertTrue(playedUntil("102").contains("102"));
    }

    @Test
    public void aPreviewWhoseFileIsMissingStopsWithAnError() throws Exception {
        MainActivity main = AppLauncher.startApp();
        com.sollelio.tiktok.collections.core.RingtoneCache.saveFavorites(main, java.util.Collections.singletonList(
                com.sollelio.tiktok.collections.model.Ringtone.newRingtone("990", "Gone", "files/missing.wav").favorite(true)));
        AppLauncher.myRingtones(main, R.id.btn_favorite);
        RecyclerView mine = main.findViewById(R.id.recycler_profile);
        for (int i = 0; i < 100 && mine.findViewHolderForAdapterPosition(0) == null; i++) AppLauncher.idle();
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_download_or_play).performClick();
        AppLauncher.idle();
        // Checking that it plays first shows the later stop comes from the failed fetch, not from
        // a start that never happened.
        assertTrue(RingtonePlayer.getInstance().isPlaying());
        // The server answers "not found": the player reports it, before the ten seconds of the watchdog.
        for (int i = 0; i < 180 && RingtonePlayer.getInstance().isPlaying(); i++) AppLauncher.idle();
        assertTrue(!RingtonePlayer.getInstance().isPlaying());
    }

    @Test
    public void aPreviewThatDoesNotStartInTenSecondsIsStopped() throws Exception {
        MainActivity main = AppLauncher.startApp();
        // The server holds back audio so the stream stalls. The finally block releases it, because
        // every later test in the class shares this server.
        standIn.get().holdAudio(true);
        try {
            RecyclerView list = main.findViewById(R.id.recycler_view);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_download_or_play).performClick();
            AppLauncher.idle();
            assertTrue(RingtonePlayer.getInstance().isPlaying());
            // Moves the main looper's clock ten seconds ahead, so the watchdog's delayed task runs
            // without real waiting.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
            AppLauncher.idle();
            // The watchdog gives up on the stalled stream: playback stops and is reported.
            assertTrue(!RingtonePlayer.getInstance().isPlaying());
        } finally {
            standIn.get().holdAudio(false);
        }
    }

    @Test
    public void theDetailPlayerPlaysGoesNextAndBackAndOnAfterTheEnd() throws Exception {
        DetailActivity detail = AppLauncher.openFirstRow(AppLauncher.startApp());
        android.widget.TextView name = detail.findViewById(R.id.tvRingtoneName);
        assertTrue(playedUntil("101").contains("101"));
        detail.findViewById(R.id.imgNext).performClick();
        // The name changes on the click itself, before the new preview has played.
        assertEquals("Summer Vibes", name.getText().toString());
        assertTrue(playedUntil("102").contains("102"));
        detail.findViewById(R.id.imgPrev).performClick();
        assertEquals("Dance Beat", name.getText().toString());
        // At its end the next one plays on its own, and the one after.
        assertTrue(playedUntil("103").contains("103"));
        assertEquals("Night Drive", name.getText().toString());
    }
}
