/*
 * Holds the single app-wide ringtone player. play takes a ringtone and its row views, picks a
 * local file, media URI or URL as the source and starts it through one ExoAudioPlayer. A
 * ten-second countdown acts as a load watchdog. The wrapper's callbacks drive the rest: onPrepared
 * resumes or keeps paused according to the playing and paused flags, onCompletion logs the play
 * and drops the ringtone, and onError retries through a background load task or reports. State
 * changes are posted to the main thread for an optional PlayStateListener and FinishListener.
 * While the wrapper reports playing, a self-rescheduling runnable updates the progress bar every
 * 50 ms.
 */
package com.sollelio.tiktok.collections.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;

import com.sollelio.tiktok.collections.BaseActivity;
import com.sollelio.tiktok.collections.DetailActivity;
import com.sollelio.tiktok.collections.ErrorReport;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.core.NetworkUtils;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.io.File;
import java.lang.ref.WeakReference;

public class RingtonePlayer implements ExoAudioPlayer.PlayerListener {
    @SuppressLint("StaticFieldLeak")
    private static RingtonePlayer instance;

    private PlayStateListener stateListener;
    private FinishListener finishListener;


    private ExoAudioPlayer mediaPlayer;
    /**
     * Created lazily in runOnMainThread for state and icon posts; progress polling uses
     * mainHandler instead.
     */
    private Handler handler = null;


    public interface PlayStateListener {
        void onIdle(Ringtone ringtone);// 未播放
        void onPlaying(Ringtone ringtone);// 播放中
        void onResume(Ringtone ringtone);// 重新开始播放
        void onError(Ringtone ringtone);// 播放发生错误
        void onPause(Ringtone ringtone);// 播放暂停
        void onStop(Ringtone ringtone);// 播放停止
    }

    public interface FinishListener {
        void onFinished(Ringtone ringtone);
    }
    
    private RingtonePlayer() {
        // Registers itself as the wrapper's listener, so wrapper callbacks land in onPrepared,
        // onCompletion and onError below.
        this.mediaPlayer = new ExoAudioPlayer(this);
    }

    public static RingtonePlayer getInstance() {
        if (instance == null) {
            instance = new RingtonePlayer();
        }
        return instance;
    }

    private Ringtone currentRingtone;
    private ProgressBar progressBar;
    private ImageView imageView;
    private String pageSource;
    private String sourceType = "list";
    private String sourcePath;
    /**
     * Divisor for the progress percentage. Reset to 1 for each new ringtone and replaced by the
     * player's duration on resume.
     */
    private int duration = 1;

    /**
     * paused records a requested pause that resumeOrStart keeps once loading finishes. playing is
     * set before the source is ready, so it means requested rather than audible.
     */
    private boolean paused = false;
    private boolean playing = false;
    private boolean isAlternate;
    private boolean previewMode = false;

    /**
     * When false, the next play call is swallowed and the flag is set back to true. startPlayback
     * clears it after re-entering play for a missing local file, so the next outside play call
     * after that is skipped.
     */
    private boolean ready = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable progressRunnable;
    private int ringtoneId = -1;
    /**
     * Set on each play from the activity class; when true, resetProgress leaves the bar and the
     * poller untouched.
     */
    private boolean inDetailPage = false;

    private void resetProgress(final ProgressBar bar) {
        // 如果是在详情页就不用处理进度条了
        if (!inDetailPage) {
            bar.setProgress(0);
            bar.setVisibility(View.GONE);
            // The poller is removed and dropped, so scheduleProgressUpdate builds a new one next
            // time.
            if (progressRunnable != null) {
                mainHandler.removeCallbacks(progressRunnable);
                progressRunnable = null;
            }
        }
    }

    private void clearProgressBar() {
        if (progressBar != null) {
            // The bar is captured before posting, so a bar bound later by bindViews is not the one
            // reset.
            final ProgressBar bar = progressBar;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    resetProgress(bar);
                }
            });
        }
    }

    /**
     * null maps to idle, and "playing", "pause", "stop", "Resume" and "error" map to their
     * methods; matching is case-sensitive. "finish" goes only to the FinishListener and has no
     * state callback. Listener exceptions are caught and printed, so a failing listener does not
     * break the caller.
     */
    private void dispatchState(final String status, final Ringtone ringtone) {
        try {
            if (stateListener != null) {
                if (status != null) {
                    RingtoneCache.logDebug(">>>>>>onPlayRingStateListener.status " + status);
                }

                if (status == null) {
                    stateListener.onIdle(ringtone);
                } else if ("playing".equals(status)) {
                    stateListener.onPlaying(ringtone);
                } else if ("pause".equals(status)) {
                    stateListener.onPause(ringtone);
                } else if ("stop".equals(status)) {
                    stateListener.onStop(ringtone);
                } else if ("Resume".equals(status)) {
                    stateListener.onResume(ringtone);
                } else if ("error".equals(status)) {
                    stateListener.onError(ringtone);
                }
            }
            if ("finish".equals(status) && finishListener != null) {
                finishListener.onFinished(ringtone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the wrapper is playing it is paused; otherwise only the watchdog is cancelled. The flags
     * are set either way, so a later onPrepared keeps the ringtone paused through resumeOrStart.
     */
    public void pause() {
        // 暂停停止播放
        if (isPlayerPlaying()) {
            mediaPlayer.pause();
        } else {
            PlaybackTimer.cancelTimer();
        }
        playing = false;
        paused = true;

        notifyState("pause");
        updateIcon("pause");
    }

    private void showProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                scheduleProgressUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts itself through ProgressUpdater every 50 ms and refreshes the playing icon each time.
     * Once the wrapper stops playing, no new post is made and polling ends; the runnable is kept
     * for reuse.
     */
    private void scheduleProgressUpdate() {
        if (isPlayerPlaying()) {
            if (progressRunnable == null) {
                progressRunnable = new ProgressUpdater(this);
            }
            updateIcon("playing");
            mainHandler.postDelayed(progressRunnable, 50);
        }
    }

    /**
     * Does nothing without a current ringtone. The ringtone is captured now, so the listener gets
     * this one even if currentRingtone changes before the post runs.
     */
    private void notifyState(final String status) {
        if (currentRingtone == null) {
            return;
        }
        final Ringtone ringtone = currentRingtone;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dispatchState(status, ringtone);
            }
        });
    }

    private static void runLoadTask() {
        LoadSourceTask task = new LoadSourceTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fallback loader. It pauses a playing player, sets primary storage to the id URL format and
     * replays the ringtone from that format plus its URL. An exception from play itself is printed
     * and still counts as success; only failures in the earlier steps return false.
     */
    private static class LoadSourceTask extends AsyncTask<String, Integer, Boolean> {
        private Exception error;

        @Override
        protected Boolean doInBackground(String... strings) {
            RingtonePlayer player = getInstance();
            try {
                if (player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.pause();
                }
                ServerConfig.getInstance().setPrimaryStorage(ServerConfig.idUrlFormat);
                try {
                    player.mediaPlayer.play(ServerConfig.idUrlFormat + player.currentRingtone.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } catch (Exception e2) {
                RingtoneCache.logError(e2);
                this.error = e2;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // A false result reports the error on the main thread; a missing current ringtone
                // throws inside and is logged.
                if (!result) {
                    RingtonePlayer player = getInstance();
                    player.reportError(player.currentRingtone.getUrl(), this.error);
                }
            } catch (Exception e) {
                RingtoneCache.logError(e);
            }
        }
    }

    /**
     * Ten-second watchdog with one-second ticks, kept in one static instance. startPlayback
     * restarts it, and onPrepared, errors, pauses and stops cancel it. When it finishes, the load
     * counts as failed: an error is reported with no path or exception, so nothing goes to
     * Crashlytics. The ringtone is then set idle and the load task retries from the id URL format.
     */
    private static class PlaybackTimer extends CountDownTimer {
        private static PlaybackTimer timer;

        public static void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }

        public static void restartTimer() {
            if (timer == null) {
                timer = new PlaybackTimer(10000, 1000);
            }

            // Cancelling before starting makes every restart count a fresh ten seconds.
            timer.cancel();
            timer.start();
        }

        public PlaybackTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            RingtonePlayer player = getInstance();
            try {
                player.reportError("", null);
                ServerConfig.getInstance().setPrimaryStorage(ServerConfig.idUrlFormat);
                if (player.currentRingtone != null) {
                    player.notifyState(null);
                    startLoadTask();
                }
            } catch (Exception e) {
                RingtoneCache.logError(e, "onFinish");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            RingtoneCache.logDebug("PlayerCountDownTimer.onTick() " + millisUntilFinished + " " + Thread.currentThread().getName());
        }
    }

    /**
     * progressRunnable is removed but kept, so the next poll reuses it. stopPlayback then logs the
     * position and sends stop.
     */
    public void cancelPlayback() {
        PlaybackTimer.cancelTimer();
        if (isPlayerPlaying() && mediaPlayer != null) {
            mediaPlayer.pause();
        }
        ringtoneId = -1;
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
        }
        stopPlayback();
    }
    /**
     * Applies only to online ringtones below API 21. With no network it marks playing, reports an
     * error without an exception and returns true, so the caller skips play.
     */
    private boolean handleOldSdkOnline(Context activity, RingtonePlayer player, Ringtone ringtone) {
        boolean no_net = ringtone.isOnline() && Build.VERSION.SDK_INT < 21;
        if (no_net && !NetworkUtils.isNetworkAvailable(activity, true)) {
            player.markPlaying();
            player.reportError("", null);
            return true;
        }
        return false;
    }

    /**
     * Reads the singleton's fields and restarts the watchdog before anything else. Online
     * ringtones play through the storage file factory built from the source path and are marked
     * loading. On API 29 and above, local ringtones play from their media URI; older versions play
     * the file path.
     */
    public void startPlayback(BaseActivity activity) {
        RingtonePlayer player = getInstance();
        Ringtone ringtone = player.currentRingtone;
        if (activity != null && ringtone != null) {
            String pathPlaySource = player.sourcePath;
            PlaybackTimer.restartTimer();
            try {
                if (!RingtoneCache.isAppPackageMatch(activity)) {
                    return;
                }
                Uri mediaUri;
                if (ringtone.isOnline()) {
                    pathPlaySource = ServerConfig.getInstance().newFileFactory().createFromUrl(player.sourcePath).build();
                    RingtoneCache.logDebug(">>>>>>>>>>>>>>pathPlaySource: " + pathPlaySource);
                    player.mediaPlayer.play(pathPlaySource);
                    ringtone.setLoading(true);
                } else if (android.os.Build.VERSION.SDK_INT >= 29) {
                    mediaUri = RingtoneCache.getMediaUri(activity, ringtone);
                    player.mediaPlayer.play(String.valueOf(mediaUri));
                } else if (!handleOldSdkOnline(activity, player, ringtone)) {
                    player.mediaPlayer.play(player.sourcePath);
                }

                // On API 21 and above, an online ringtone with no network keeps the playing flag
                // and has its watchdog cancelled, so no timeout report follows.
                if (android.os.Build.VERSION.SDK_INT >= 21 && ringtone.isOnline() && !NetworkUtils.isNetworkAvailable(activity)) {
                    player.markPlaying();
                    PlaybackTimer.cancelTimer();
                    NetworkUtils.isNetworkAvailable(activity, true);
                }
            } catch (Exception e) {
                // A local ringtone's file is deleted, the ringtone is switched to online and play
                // is re-entered with the same views. ready is cleared only after that call, so it
                // swallows the next outside play. An online ringtone falls back to the load task.
                PlaybackTimer.cancelTimer();
                if (ringtone == null) {
                    return;
                }
                if (!ringtone.isOnline()) {
                    try {
                        File offine_file = new File(ringtone.getFile());
                        if (offine_file.exists()) {
                            offine_file.delete();
                        }
                    } catch (Exception ex) {
                        RingtoneCache.logError(ex);
                    }
                    // With the file emptied, setRingtone in the re-entered play takes the URL as
                    // the source.
                    ringtone.setFile("").online(true).getUrl();
                    player.play(ringtone, activity, player.progressBar, player.imageView, player.pageSource, sourceType);
                    player.ready = false;
                } else {
                    try {
                        runLoadTask();
                    } catch (Exception e2) {
                        player.reportError(pathPlaySource, e2);
                    }
                }
            }
        }
    }

    /**
     * Used after completion. It pauses, stops polling and drops the current ringtone, so
     * notifyState does nothing until the next play. No stop state is sent from here.
     */
    public void finishPlayback() {

        ringtoneId = -1;

        if (isPlayerPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
        }


        clearRingtone();
    }

    /**
     * Views may be replaced with null. The bar is shown if a ringtone is playing, but polling is
     * not restarted here.
     */
    public void bindViews(ProgressBar progressBar, ImageView imageView) {
        this.imageView = imageView;
        this.progressBar = progressBar;

        // if playing, make sure correct bars are visible
        if (playing) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRingtoneId(int ringtoneId) {
        this.ringtoneId = ringtoneId;
    }
    /**
     * Both flags are read by updateIcon; setRingtone clears previewMode for each new ringtone.
     */
    public void setPreviewFlags(boolean previewMode, boolean alternateRingtone) {
        this.previewMode = previewMode;
        this.isAlternate = alternateRingtone;
    }


    static void startLoadTask() {
        runLoadTask();
    }

    /**
     * Synchronized because the load task's worker thread and the UI thread both post here. The
     * runnable is always posted, so even on the main thread it runs after the current call
     * returns.
     */
    private synchronized void runOnMainThread(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (handler != null) {
            handler.post(r);
        }
    }

    private void markPlaying() {
        playing = true;
    }

    private void markStopped() {
        playing = false;
    }

    private void postShowProgress() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
            }
        });
    }

    /**
     * Stops whatever is current first: cancelPlayback if the wrapper is playing, otherwise only
     * stopPlayback. It marks playing before the new source loads, so onPrepared resumes it. The
     * fourth argument is stored as sourceType, not pageSource.
     */
    private void setRingtone(Ringtone ringtone, ProgressBar progressBar, ImageView imageView, String pageSource) {
        if (isPlayerPlaying()) {
            cancelPlayback();
        } else {
            stopPlayback();
        }
        markPlaying();
        duration = 1;
        paused = false;
        previewMode = false;

        if (this.progressBar != null) {
            // The old bar is zeroed before it is replaced; null view arguments keep the previously
            // bound views.
            this.progressBar.setProgress(0);
        }

        if (progressBar != null) {
            this.progressBar = progressBar;
        }
        if (imageView != null) {
            this.imageView = imageView;
        }
        this.ringtoneId = -1;
        try {
            // If the id does not parse, ringtoneId stays -1.
            ringtoneId = Integer.parseInt(ringtone.getId());
        } catch (Exception e2) {
            RingtoneCache.logError(e2);
        }
        sourcePath = ringtone.getFile();
        // Source is the local file when one is set and exists; otherwise the URL. A missing file
        // also clears the file and marks the ringtone online.
        if (TextUtils.isEmpty(sourcePath)) {
            sourcePath = ringtone.getUrl();
        } else {
            // 检查本地文件是否存在，如果不存在则使用线上数据
            File file = new File(sourcePath);
            if (!file.exists()) {
                // File does not exist.
                sourcePath = ringtone.getUrl();
                ringtone.setFile("");
                ringtone.online(true);
            }
        }
        this.sourceType = pageSource;
        currentRingtone = ringtone;
        notifyState(null);
    }

    private void onPlaybackResumed() {
        playing = true;
        paused = false;
        postShowProgress();
        updateIcon("playing");
        notifyState("playing");
    }

    /**
     * 设置铃声
     *
     * @param ringtone     铃声对象
     * @param activity     //调用此方法的activity
     * @param progressBar  进度条
     * @param imageView    切换播放暂停的图标
     * @param source_page 页面来源
     * @param sourceType 铃声来源
     */
    public synchronized void play(Ringtone ringtone, BaseActivity activity, ProgressBar progressBar, ImageView imageView, String source_page, String sourceType) {

        // Order matters: inDetailPage is set from the activity class, a cleared ready flag
        // swallows this call, and an activity exactly in STARTED state ignores it. Only then is
        // the ringtone set up and played. ringtone and activity must be non-null, as both are read
        // before any check.
        RingtoneCache.logDebug(">>>>> Play: " + ringtone.getName());
        if (ringtone.isOnline()) {
            RingtoneCache.logDebug(">>>>> PlayURL: " + ringtone.getUrl());
        } else {
            RingtoneCache.logDebug(">>>>> PlayFile: " + ringtone.getFile());
        }
        inDetailPage = activity.getClass().equals(DetailActivity.class);
        //忽略一次播放操作
        if (!ready) {
            ready = true;
            return;
        }

        //Activity 处于 STARTED 状态时忽略此次操作
        if (activity.getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            return;
        }

        setRingtone(ringtone, progressBar, imageView, sourceType);

        // pageSource changes only when source_page is non-null; updateIcon reads it.
        if (source_page != null) {
            this.pageSource = source_page;
        }

        startPlayback(activity);
    }

    /**
     * 获取页面来源
     */
    public String getPageSource() {
        return pageSource;
    }

    public int getRingtoneId() {
        return ringtoneId;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Works as a toggle. A playing wrapper is paused, which also clears the playing flag just set.
     * Otherwise playback resumes, the duration is read for progress and polling starts.
     */
    public void resumePlayback() {
        markPlaying();
        if (isPlayerPlaying()) {
            pause();
        } else {
            paused = false;
            mediaPlayer.resume();
            duration = mediaPlayer.getDuration();
            postShowProgress();
            onPlaybackResumed();
        }
    }


    /**
     * The home icon (view id play_ring_icon) shows playing only for "playing" and paused for any
     * other status, and background 0 clears its background. Other views: preview mode wins over
     * status, "pause" and "playing" pick the play or pause icon whatever the page source, and any
     * other status shows downloaded for a local ringtone or online otherwise. These views get the
     * status background.
     */
    public void updateIcon(String status) {
        if (imageView != null) {
            int resID = 0;
            int backgroundId = 0;
            boolean is_home_paly = imageView.getId() == R.id.play_ring_icon;
            if (is_home_paly) {
                if ("pause".equals(status)) {
                    resID = R.drawable.ic_home_paused;
                } else if ("playing".equals(status)) {
                    resID = R.drawable.ic_home_playing;
                } else {
                    resID = R.drawable.ic_home_paused;
                }
            } else {
                if (previewMode) {
                    if (isAlternate) {
                        //预览交替铃声状态
                        resID = R.drawable.ic_row_online;
                    } else {
                        // 其他非交替铃声
                        resID = R.drawable.ic_row_downloaded;
                    }
                } else if ("pause".equals(status)) {
                    // for play and pause of any ringtone state
                    if ("home_ringtone".equals(pageSource)) {
                        resID = R.drawable.ic_row_play;
                    } else if ("collection_ringtone".equals(pageSource)) {
                        resID = R.drawable.ic_row_play;
                    } else {
                        resID = R.drawable.ic_row_play;
                    }
                } else if ("playing".equals(status)) {
                    if ("home_ringtone".equals(pageSource)) {
                        resID = R.drawable.ic_row_pause;
                    } else if ("collection_ringtone".equals(pageSource)) {
                        resID = R.drawable.ic_row_pause;
                    } else {
                        resID = R.drawable.ic_row_pause;
                    }
                } else {
                    if (currentRingtone != null && !currentRingtone.isOnline()) {
                        resID = R.drawable.ic_row_downloaded;
                    } else {
                        resID = R.drawable.ic_row_online;
                    }
                }
                backgroundId = R.drawable.bg_status_home;
            }
            // Copied into finals because the view and ids are used later inside the posted
            // runnable.
            final ImageView img = this.imageView;
            final int finalResID = resID;
            final int btnBackgroundId = backgroundId;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    img.setImageResource(finalResID);
                    img.setBackgroundResource(btnBackgroundId);
                }
            });
        }
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setPlayStateListener(PlayStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * stop playing ring tone
     */
    public void stopPlayback() {
        // Position and play count are logged before the flags change, because getCurrentPosition
        // returns 0 once playing is false. The bar and paused flag change only if playing was set;
        // the watchdog cancel, stop icon and stop state happen every time.
        if (currentRingtone != null) {
            currentRingtone.setCurrentPosition(getCurrentPosition());
            AppMetrics.getInstance().logPlayCount(currentRingtone, sourceType);
        }
        if (playing) {
            clearProgressBar();
            paused = true;
            markStopped();
        }
        PlaybackTimer.cancelTimer();
        updateIcon("stop");
        notifyState("stop");
    }

    private static class ProgressUpdater implements Runnable {
        /**
         * A weak reference, so the pending post on mainHandler does not keep the player reachable.
         */
        private final WeakReference<RingtonePlayer> ref;

        public ProgressUpdater(RingtonePlayer player) {
            ref = new WeakReference<>(player);
        }

        @Override
        public void run() {
            RingtonePlayer player = ref.get();
            if (player != null) {
                if (player.progressBar != null) {
                    player.progressBar.setProgress(player.getProgressPercent());
                }
                player.scheduleProgressUpdate();
            }
        }
    }

    /**
     * Sets the position to the full duration before logging the play count. notifyState captures
     * the ringtone before finishPlayback drops it, so the FinishListener still receives it.
     * Requires a current ringtone.
     */
    @Override
    public void onCompletion() {
        currentRingtone.setCurrentPosition(currentRingtone.getDuration());
        AppMetrics.getInstance().logPlayCount(currentRingtone, sourceType);
        markStopped();
        clearProgressBar();
        updateIcon("stop");
        notifyState("finish");

        finishPlayback();
    }

    @Override
    public void onError(ExoPlaybackException error) {
        // Cancelled first, so the watchdog cannot report the same failure a second time.
        PlaybackTimer.cancelTimer();
        // Retries through the load task only while the player still reports playing; otherwise
        // the error of a ringtone still loaded is reported, as the cancelled watchdog would have.
        if (isPlayerPlaying()) {
            runLoadTask();
        } else if (currentRingtone != null) {
            reportError(sourcePath, error);
        }
    }

    /**
     * Stops playback, clears loading, logs the error metric and sends "error". Crashlytics gets a
     * report only with an exception, a non-empty path and play logging enabled in settings.
     * Requires a current ringtone.
     */
    private void reportError(String pathPlaySource, Exception e) {
        stopPlayback();
        currentRingtone.setLoading(false).setLoadingTime(-1);
        AppMetrics.getInstance().logPlayError(currentRingtone);
        notifyState("error");
        if (e != null) {
            if (!TextUtils.isEmpty(pathPlaySource) && AppSettings.getInstance().getLogPlay()) {
                FirebaseCrashlytics.getInstance().recordException(new ErrorReport("Play error: " + pathPlaySource + "\n", e));
            }
        }
    }

    public void clearRingtone() {
        this.currentRingtone = null;
    }

    /**
     * Releases the ExoPlayer and drops views, ringtone, poller, handler and the singleton. A
     * progress post already queued then ends, because isPlayerPlaying returns false once
     * mediaPlayer is null.
     */
    public synchronized void releaseResources() {

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            progressBar = null;
            imageView = null;
            currentRingtone = null;
            progressRunnable = null;
            handler = null;
            instance = null;
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Settles state after loading, following flags that pause or stopPlayback may have changed
     * while the source was loading.
     */
    private synchronized void resumeOrStart() {
        //1,暂停状态，保持暂停
        if (paused) {
            PlaybackTimer.cancelTimer();
            pause();
            return;
        }
        //2,停止操作，取消当前播放状态
        if (!playing) {
            clearProgressBar();
            PlaybackTimer.cancelTimer();
            notifyState("stop");
            return;
        }
        //3有在播放操作，继续播放
        getInstance().mediaPlayer.resume();
        // The real duration replaces the placeholder, both for progress and on the ringtone.
        duration = mediaPlayer.getDuration();
        if (currentRingtone != null) {
            currentRingtone.setLoading(false).setDuration(duration);
        }
        postShowProgress();
        onPlaybackResumed();
    }

    @Override
    public void onPrepared() {
        if (currentRingtone != null) {
            currentRingtone.setLoading(false).setDuration(mediaPlayer.getDuration());
            AppMetrics.getInstance().logPlayWaiting(currentRingtone);
        }
        Analytics.getInstance().logEvent("e2_play_ring");
        PlaybackTimer.cancelTimer();
        if (playing) {
            resumeOrStart();
        }
    }

    /**
     * For example, position 15000 ms with duration 60000 ms gives 0.25 × 100 = 25. The position is
     * also written back to the ringtone. Returns 0 when not playing, when duration is 0 or less,
     * or on any exception.
     */
    public int getProgressPercent() {
        if (playing) {
            try {
                if (duration <= 0) {
                    return 0;
                }
                int currentPos = mediaPlayer.getCurrentPosition();
                currentRingtone.setCurrentPosition(currentPos);
                return (int) ((((float) currentPos) / ((float) duration)) * 100.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        // Returns 0 unless the playing flag is set, so a paused or stopped ringtone reports
        // position 0.
        if (playing) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public boolean isPlayerPlaying() {
        try {
            // Any exception, including a null wrapper after releaseResources, counts as not
            // playing.
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

}
