package com.sollelio.tiktok.collections.player;

import android.net.Uri;
import android.os.Build;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.api.HttpLoader;
import com.sollelio.tiktok.collections.o0.RingtoneCache;

import i.c.b.c.f2;
import i.c.b.c.n3.p_2;
import i.c.b.c.o2;
import i.c.b.c.r2;
import i.c.b.c.r3.j0;
import i.c.b.c.r3.s0;
import i.c.b.c.t3.k_2;
import i.c.b.c.t3.q_2;
import i.c.b.c.u1;
import i.c.b.c.u3.b0;
import i.c.b.c.u3.o_2;
import i.c.b.c.u3.v_2;
import i.c.b.c.u3.x;
import metrics.sender.a;

/**
 * Wraps one ExoPlayer instance built through minified classes; all calls go through this wrapper
 * so listeners see prepared, completion and error only.
 */
public class ExoAudioPlayer {
    private static String appIdHeader = "AppID";
    private final o_2.a dataSourceFactory;
    private PlayerEventListener eventListener;
    private u1 player;
    private PlayerListener listener;
    /**
     * Stays -1 until the first READY state after each play call, so onPrepared fires once per
     * source and completion is reported only after a positive duration was seen.
     */
    private int preparedDuration = -1;

    public interface PlayerListener {
        void onError(o2 error);
        void onPrepared();
        void onCompletion();
    }

    private class PlayerEventListener implements r2.e_2 {
        private PlayerEventListener() {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            RingtoneCache.logDebug("playbackState: " + playbackState);
            // State 3 is READY and 4 is ENDED in ExoPlayer; a READY after a seek or rebuffer does
            // not re-fire onPrepared because the duration is already set.
            if (playbackState == 3 && ExoAudioPlayer.this.preparedDuration == -1) {
                // An unknown duration is a large negative value in ExoPlayer and narrows badly to
                // int, so a stream of unknown length never reports completion here.
                ExoAudioPlayer.this.preparedDuration = ExoAudioPlayer.this.getDuration();
                if (ExoAudioPlayer.this.listener != null) {
                    ExoAudioPlayer.this.listener.onPrepared();
                }
            } else if (playbackState == 4 && ExoAudioPlayer.this.preparedDuration > 0 && ExoAudioPlayer.this.listener != null) {
                ExoAudioPlayer.this.listener.onCompletion();
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPlayerError(o2 error) {
            if (ExoAudioPlayer.this.listener != null) {
                ExoAudioPlayer.this.listener.onError(error);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onTracksChanged(s0 trackGroups, q_2 trackSelections) {
        }
    }

    /**
     * After this the player cannot be reused; callers must build a new wrapper.
     */
    void release() {
        this.player.release();
    }

    /**
     * Runs on the calling thread, and ExoPlayer requires later calls to come from that same
     * thread's looper.
     */
    ExoAudioPlayer(PlayerListener l) {
        this.listener = l;
        k_2 trackSelector = new k_2(MainApplication.getInstance());
        u1.b builder = new u1.b(MainApplication.getInstance());
        builder.j(trackSelector);
        this.player = builder.a();
        this.eventListener = new PlayerEventListener();
        // Sets audio attributes with focus handling enabled before any source is played.
        this.player.g(p_2.f, true);
        // HTTP source that sends the app and device headers with every request
        o_2.a httpDataSourceFactory = () -> {
            x.b httpFactory = new x.b();
            httpFactory.c(HttpLoader.userAgentPrefix + System.getProperty("http.agent"));
            httpFactory.b(true);
            b0 dataSource = httpFactory.createDataSource();
            dataSource.setRequestProperty(appIdHeader, RingtoneCache.appId);
            dataSource.setRequestProperty(HttpLoader.deviceIdHeader, a.i(Build.MODEL));
            dataSource.setRequestProperty(HttpLoader.mobileIdHeader, MainApplication.ANDROID_ID);
            return dataSource;
        };
        // The outer factory handles local file and content URIs itself and delegates only http and
        // https to the header-adding factory.
        o_2.a dataSourceFactory = new v_2.a(MainApplication.getInstance(), httpDataSourceFactory);
        this.dataSourceFactory = dataSourceFactory;
    }

    int getCurrentPosition() {
        // Narrowed from long milliseconds; positions past about 24 days would overflow.
        return (int) this.player.getCurrentPosition();
    }

    int getDuration() {
        return (int) this.player.getDuration();
    }

    boolean isPlaying() {
        // Playing means READY with playWhenReady set; buffering or a paused READY both count as
        // not playing.
        return this.player.getPlaybackState() == 3 && this.player.getPlayWhenReady();
    }

    void pause() {
        try {
            this.player.setPlayWhenReady(false);
        } catch (Exception e) {
            RingtoneCache.logError(e, "Error set data source!!!");
        }
    }

    public void play(String dataSource) {
        try {
            RingtoneCache.logDebug(">>>>>>>>>> Play Audio: " + dataSource);
            // Reset first so the state listener treats the next READY as a fresh preparation.
            this.preparedDuration = -1;
            this.player.stop();
            // Removing and re-adding the listener around the setup keeps it registered exactly
            // once however often play is called.
            this.player.c(this.eventListener);
            // The string is parsed as a URI as is; a plain file path with no scheme is read from
            // local storage.
            j0 audioSource = new j0.b(this.dataSourceFactory).a(f2.c(Uri.parse(dataSource)));
            this.player.setPlayWhenReady(true);
            this.player.b(audioSource);
            this.player.prepare();
            this.player.play();
            this.player.d(this.eventListener);
        } catch (Exception e) {
            RingtoneCache.logError(e, "Error set data source!!!");
        }
    }

    void resume() {
        try {
            this.player.setPlayWhenReady(true);
        } catch (Exception e) {
            RingtoneCache.logError(e, "Error set data source!!!");
        }
    }
}
