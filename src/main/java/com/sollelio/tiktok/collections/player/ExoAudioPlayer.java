/*
 * Wraps one ExoPlayer and turns its state changes into three PlayerListener callbacks: prepared,
 * completion and error. Prepared fires the first time the player is ready after each play call.
 * Completion fires when playback ends after a duration above zero was recorded, and every player
 * error is passed on. Each stream is loaded through a progressive media source whose HTTP requests
 * carry app id, device model and Android id headers. play resets the recorded duration and
 * detaches the event listener while it stops, loads and starts the new source, then reattaches it.
 * release must be the last call on the wrapper.
 */
package com.sollelio.tiktok.collections.player;

import android.net.Uri;
import android.os.Build;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.api.HttpLoader;
import com.sollelio.tiktok.collections.core.RingtoneCache;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import metrics.sender.HttpSender;

/**
 * Wraps one ExoPlayer instance; all calls go through this wrapper
 * so listeners see prepared, completion and error only.
 */
public class ExoAudioPlayer {
    /**
     * Request header name under which the app id is sent.
     */
    private static String appIdHeader = "AppID";
    private final DataSource.Factory dataSourceFactory;
    private PlayerEventListener eventListener;
    private SimpleExoPlayer player;
    private PlayerListener listener;
    /**
     * Duration in ms recorded at the first ready state after a play call. -1 means not yet
     * prepared: it arms the one-time onPrepared, and while it stays at or below zero an ended
     * state is not reported as completion.
     */
    private int preparedDuration = -1;

    public interface PlayerListener {
        void onError(ExoPlaybackException error);
        void onPrepared();
        void onCompletion();
    }

    /**
     * Only state changes and errors are handled; the other overrides are empty.
     */
    private class PlayerEventListener implements Player.EventListener {
        private PlayerEventListener() {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            RingtoneCache.logDebug("playbackState: " + playbackState);
            // State 3 is Player.STATE_READY and 4 is Player.STATE_ENDED. The -1 check makes
            // onPrepared fire once per play call, even though the player goes back to ready after
            // buffering.
            if (playbackState == 3 && ExoAudioPlayer.this.preparedDuration == -1) {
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
        public void onPlayerError(ExoPlaybackException error) {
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
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    }

    void release() {
        this.player.release();
    }

    /**
     * The event listener is created here but attached only in play. setAudioAttributes with true
     * lets ExoPlayer handle audio focus itself.
     */
    ExoAudioPlayer(PlayerListener l) {
        this.listener = l;
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MainApplication.getInstance());
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(MainApplication.getInstance());
        builder.setTrackSelector(trackSelector);
        this.player = builder.build();
        this.eventListener = new PlayerEventListener();
        this.player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        // HTTP source that sends the app and device headers with every request
        DataSource.Factory httpDataSourceFactory = () -> {
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
            // The user agent is the loader prefix followed by the system http.agent property.
            // Cross-protocol redirects let an http URL redirect to https and the reverse.
            httpFactory.setUserAgent(HttpLoader.userAgentPrefix + System.getProperty("http.agent"));
            httpFactory.setAllowCrossProtocolRedirects(true);
            HttpDataSource dataSource = httpFactory.createDataSource();
            // The headers are set on each data source the factory creates, so each connection
            // opened for a stream carries them.
            dataSource.setRequestProperty(appIdHeader, RingtoneCache.appId);
            dataSource.setRequestProperty(HttpLoader.deviceIdHeader, HttpSender.encodeHeaderValue(Build.MODEL));
            dataSource.setRequestProperty(HttpLoader.mobileIdHeader, MainApplication.ANDROID_ID);
            return dataSource;
        };
        // DefaultDataSourceFactory sends http(s) URIs to the header-adding factory and handles
        // file and content URIs itself, so play accepts both local paths and URLs.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(MainApplication.getInstance(), httpDataSourceFactory);
        this.dataSourceFactory = dataSourceFactory;
    }

    int getCurrentPosition() {
        // Milliseconds, narrowed from long to int.
        return (int) this.player.getCurrentPosition();
    }

    int getDuration() {
        return (int) this.player.getDuration();
    }

    boolean isPlaying() {
        // Playing means ready state (3) with play-when-ready set; a buffering or paused player
        // reports false.
        return this.player.getPlaybackState() == 3 && this.player.getPlayWhenReady();
    }

    void pause() {
        try {
            // Only clears play-when-ready, so the media stays loaded and resume continues from the
            // same position.
            this.player.setPlayWhenReady(false);
        } catch (Exception e) {
            RingtoneCache.logError(e, "Error set data source!!!");
        }
    }

    public void play(String dataSource) {
        try {
            RingtoneCache.logDebug(">>>>>>>>>> Play Audio: " + dataSource);
            // Reset before loading, so the new source's first ready state triggers onPrepared
            // again.
            this.preparedDuration = -1;
            this.player.stop();
            this.player.removeListener(this.eventListener);
            ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(this.dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(dataSource)));
            // Setting play-when-ready before prepare makes playback start as soon as the source is
            // ready.
            this.player.setPlayWhenReady(true);
            this.player.setMediaSource(audioSource);
            this.player.prepare();
            this.player.play();
            // The listener is reattached only here. An exception anywhere above is logged and
            // leaves it detached, so no callback for that source arrives.
            this.player.addListener(this.eventListener);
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
