/*
 * Plays one ringtone taken from the shared static list and lets the user step through its
 * neighbours, download it, set it as ringtone, notification, alarm or contact tone, mark it
 * favorite or delete it. Taps go through onClick and the setRingtone listener into
 * processRingtone, which either opens dialog activities, whose answers come back as broadcasts to
 * the inner receivers, or starts AsyncTasks that report back through weak references. The
 * singleton player reports its state to playRingtoneListener, which starts a once-a-second
 * seek-bar refresher and a countdown that flips a ViewFlipper to a native ad and reveals the next
 * ringtone near the end of playback. The static fields currentPos, lastPos, listRingtoneDetail and
 * currentMediaFolder carry state between callbacks, and the list must hold the entries before the
 * screen opens.
 */
package com.sollelio.tiktok.collections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.ads.AdCallbackListener;
import com.sollelio.tiktok.collections.ads.AdHelper;
import com.sollelio.tiktok.collections.ads.RewardedAdListener;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.core.NetworkUtils;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.dialogs.DialogConfirmDownload;
import com.sollelio.tiktok.collections.dialogs.DialogConfirmInviteAppCut;
import com.sollelio.tiktok.collections.dialogs.DialogConfirmSetting;
import com.sollelio.tiktok.collections.dialogs.DialogContactPermissionConfirm;
import com.sollelio.tiktok.collections.dialogs.DialogInviteAppCutWhenShowInterFail;
import com.sollelio.tiktok.collections.dialogs.DialogInviteRewarded;
import com.sollelio.tiktok.collections.dialogs.DialogPermissionConfirm;
import com.sollelio.tiktok.collections.dialogs.DialogSettingRingtoneSuccess;
import com.sollelio.tiktok.collections.dialogs.DialogWarnDownloadLimited;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.listener.KeyValue;
import com.sollelio.tiktok.collections.listener.OnCompletedListener;
import com.sollelio.tiktok.collections.listener.OnItemSelectedListener;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.sollelio.tiktok.collections.tone.MediaFolder;
import com.sollelio.tiktok.collections.ui.EqualizerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.gson.Gson;
import com.tp.inappbilling.adjust.AdjustManager;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.prefs.BillingPreferences;
import com.tp.inappbilling.ui.PurchaseVipDialog;
import com.tp.inappbilling.utils.UserType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Handles clicks on its own views and receives rewarded-ad and interstitial-failure callbacks.
 * afterOnCreate, checkPermission, hasPermissions and the waiting-bar helpers come from
 * BaseAdsActivity.
 */
public class DetailActivity extends BaseAdsActivity implements View.OnClickListener, RewardedAdListener, AdCallbackListener {
    private static final String TAG = "DetailActivity";
    /**
     * Intent extra holding the ringtone as Gson JSON; afterOnCreate parses it into the ringtone
     * field.
     */
    public static final String keyRingtone = "KeyRingtone";
    /**
     * Intent extra holding the index of the ringtone in listRingtoneDetail, read into currentPos
     * and lastPos.
     */
    public static final String keyPositionRingtone = "KeyPositionRingtone";
    /**
     * Position before the latest move. setNextOrPreviousRingtone compares it with currentPos to
     * learn the direction of travel.
     */
    public static int lastPos;
    /**
     * Minimum track length in milliseconds for a native ad to show. A 12000 ms ringtone fails
     * checkShowNativeAd and never gets one.
     */
    private static final int maxTimePlay = 15000;
    /**
     * Milliseconds that must pass in the native countdown before the ad may flip in: after 5000 of
     * the 100000 ms, that is with 95000 left.
     */
    private static final int timeShowNative = 5000;
    /**
     * Length of the native countdown. When it runs out, onFinish hides the ad.
     */
    private static final int timeHideNative = 100000;
    /**
     * Action picked by the latest tap on a set button. It is static so the receivers and
     * permission callbacks can read it after a dialog returns, and null means nothing is pending.
     */
    private static MediaFolder currentMediaFolder;
    private View containerShowFake, containerFakeCall, containerFakeAlarm, containerFakeSMS;
    private Handler threadHandler;
    private ViewFlipper viewFlipper;
    private NativeAdCountDownTimer countDownTimerShowNative;
    private FrameLayout nativeAdLayout;
    private NativeAd nativeAd;
    private TextView currentTime, maxTime, nameRingtone, nextRingtoneName;
    private SeekBar seekBar;
    private ImageView imgPlay, imgPause;
    private LinearLayout nextRingtoneLayout;
    private RingtonePlayer mPlayer;
    private Ringtone ringtone, ringtoneNext;
    private SeekBarThread seekBarThread;
    private CountDownTimer countDownPlay;
    private EqualizerView equalizerView;
    private View layoutSettingDefault;

    private boolean isDownloaded = false;
    private boolean isRecordDownload = true;
    private ConfirmDownloadReceiver confirmDownloadReceiver;
    private ConfirmSettingReceiver confirmSettingReceiver;
    private CloseReceiver closeReceiver;
    private ConfirmWatchAdsReceiver confirmWatchAdsReceiver;
    private AdsStateReceiver adsStateShowOpenAdReceiver;
    private SendCountFavoriteTask sendCountFavoriteTask;
    private DownloadRingtoneTask downloadRingtoneTask;
    private CopyRingtoneTask copyRingtoneTask;
    /**
     * Maps view IDs to the action each one triggers. Two views map to DOWNLOAD and two to
     * FAVORITE, so either copy of a button acts alike. registerAction stores each value as the
     * view's tag.
     */
    private final SparseArray<MediaFolder> allAction = new SparseArray<MediaFolder>() {{
        put(R.id.ivRingtone, MediaFolder.RINGTONE);
        put(R.id.ivNotification, MediaFolder.NOTIFICATION);
        put(R.id.ivAlarm, MediaFolder.ALARM);
        put(R.id.ivContactRingtone, MediaFolder.CONTACT_RINGTONE);
        put(R.id.ivDownload, MediaFolder.DOWNLOAD);
        put(R.id.imgFavoriteBottom, MediaFolder.DOWNLOAD);
        put(R.id.ivFavorite, MediaFolder.FAVORITE);
        put(R.id.tvFavorite, MediaFolder.FAVORITE);
    }};
    /**
     * System ringtone built lazily from ringUri for the preview on the simulated screen. It is
     * reset to null whenever a new URI is applied, so the next preview is rebuilt from that URI.
     */
    private android.media.Ringtone installedRingtone;
    /**
     * Defaults to 7 and is replaced in afterOnCreate by the "ad_count" setting.
     */
    private int adCount = 7;
    /**
     * Content URI most recently applied as a default or contact tone. It stays null until
     * processSetRingtone succeeds and is cleared when a new download starts.
     */
    private Uri ringUri = null;
    /**
     * Set by showInterAd so that the interstitial path runs once. It also gates the back-press ad
     * flow and lets CloseReceiver finish the screen.
     */
    private boolean isFinish = false;
    /**
     * Cleared when a background download or copy throws. DownloadRingtoneTask logs the waiting
     * time only while this stays true.
     */
    private boolean status = true;
    /**
     * Ringtone ids already reported by sendRequestDone. Because it is static and filled with
     * addIfAbsent, each id is reported once per process, and the copy-on-write list tolerates
     * access from any thread.
     */
    private static CopyOnWriteArrayList<Integer> downloadedIds = new CopyOnWriteArrayList<>();

    private boolean isShowSettingDefault = false;
    /**
     * True from setRingtoneFree until postRequestPermission. onResume uses it to carry on after
     * the user comes back from the system write-settings screen.
     */
    private boolean isRequestSetRingtone = false;
    private static Uri contactUri = null;
    /**
     * Set once the contact picker is launched, so that onResume and the permission callback don't
     * open it a second time.
     */
    private boolean isOpenContact = false;
    /**
     * Whether the flipper currently shows the ad child.
     */
    private boolean isShowNative = false;
    /**
     * Bar width handed to the equalizer and also the divisor that turns the flipper width into a
     * bar count.
     */
    private final int barWidthEqualizer = 5;
    /**
     * Snapshot of the list size taken at creation. All prev/next bounds checks use it rather than
     * the live list.
     */
    private int sizeRingtoneAdapter = 0;
    /**
     * True while the flipper shows its first child, which lets resetFlipper skip a redundant jump.
     */
    private boolean isFlipperReset = true;
    /**
     * Counts loadNativeAd calls. A new ad is requested on the first call and whenever the count is
     * a nonzero multiple of 4.
     */
    private int nativeShowCount;

    private final String DELETE_RINGTONE_EVENT = "DeleteRingtone";

    /**
     * Shared list the screen navigates. Entries whose id is "nativeAd" are placeholders that
     * navigation skips.
     */
    public static List<Ringtone> listRingtoneDetail = new ArrayList<>();

    /**
     * Set when a reward is earned. onResume then reruns processRingtone(DOWNLOAD) and clears it,
     * and while it is true processRingtone skips the download logging and the daily-limit check.
     */
    private boolean isViewedReward = false;
    /**
     * Set when a rewarded ad fails to load. It makes isDontShowRewardRingtone true, so downloads
     * go ahead without an ad.
     */
    private boolean isRewardedFailed = false;
    /**
     * Set when a download fails. It ends the polling in callCopyFile and is cleared again once
     * callCopyFile moves on.
     */
    private boolean isDownloadFail = false;
    private boolean isLogDownloadFail = false;
    /**
     * Limits the daily-limit warning for non-VIP users to once. CopyRingtoneTask sets it back to
     * true after a successful download.
     */
    private boolean isShowDialogWarnDownload = true;
    /**
     * Folder of the last successful set. It picks the simulated screen and forms part of the
     * feedback key.
     */
    private static MediaFolder lastMediaFolder = MediaFolder.RINGTONE;
    /**
     * Index in listRingtoneDetail of the ringtone on screen. It is static so that CopyRingtoneTask
     * and the adapter listeners can read it.
     */
    public static int currentPos = 0;

    /**
     * Method-reference target for the back icon, so the icon behaves like the system back button.
     */
    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * Marks the reward as seen, resets the rewarded-ad counter and adds this ringtone's id to
     * "list_id_ringtone", so isDontShowRewardRingtone skips the ad for it next time. The download
     * itself resumes in onResume.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        isViewedReward = true;

        AppSettings.getInstance().putSetting("displayed_reward", true);

        AppSettings.getInstance().putSetting("showRewardAdsCount", 0);
        Set<String> list = AppSettings.getInstance().getStringSet("list_id_ringtone");
        list.add(ringtone.getId());
        AppSettings.getInstance().putStringSet("list_id_ringtone", list);

        setImageDownload();
    }

    @Override
    public void onRewardedAdLoaded() {
        isRewardedFailed = false;
    }

    /**
     * After a load failure, downloads stop waiting on an ad, and the download icons are refreshed.
     */
    @Override
    public void onRewardedAdLoadFailed() {
        isRewardedFailed = true;
        setImageDownload();
    }

    /**
     * Sets up the screen after the base activity has been created.
     *
     * @param savedInstanceState Saved instance state bundle
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The screen is built in this order: extras, view bindings, listeners, ad hooks,
        // receivers, and last the auto-play. The position is read before the try block, and any
        // exception inside the try is logged, which leaves the remaining setup undone while
        // auto-play and the close receiver still run.
        setContentView(R.layout.activity_detail);
        mPlayer = RingtonePlayer.getInstance();
        currentPos = getIntent().getExtras().getInt(keyPositionRingtone);
        // Both positions start at the launch index, so the first move compares against it.
        lastPos = currentPos;

        keepScreenOn();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        try {
            String json = getIntent().getExtras().getString(keyRingtone);
            ringtone = new Gson().fromJson(json, Ringtone.class);

            sizeRingtoneAdapter = listRingtoneDetail.size();
            // With 5 entries, position 0 disables Previous and position 4 disables Next, because 4
            // >= 5 - 1.
            disableOrEnableButtonPrevious(currentPos <= 0);
            disableOrEnableButtonNext(currentPos >= sizeRingtoneAdapter - 1);

            findViewById(R.id.imgPrev).setOnClickListener(this);
            findViewById(R.id.imgNext).setOnClickListener(this);
            nextRingtoneLayout = findViewById(R.id.nextRingtone);
            imgPlay = findViewById(R.id.imgPlay);
            imgPause = findViewById(R.id.imgPause);

            // Only the pause image gets the play listener. The play image is passed to the player
            // as the view it updates.
            imgPause.setOnClickListener(playRingtone);

            findViewById(R.id.ivBack).setOnClickListener(this::goBack);
            waitingProgress = findViewById(R.id.waitingProgress);

            findViewById(R.id.imgDownloadTop).setOnClickListener(this);
            findViewById(R.id.imgFavoriteTop).setOnClickListener(this);

            nextRingtoneName = findViewById(R.id.tvNextRingtone);
            nameRingtone = findViewById(R.id.tvRingtoneName);
            nameRingtone.setText(ringtone.getName());

            maxTime = findViewById(R.id.tvEndTime);
            currentTime = findViewById(R.id.tvTimeCurrent);
            seekBar = findViewById(R.id.playSeekBar);
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
            seekBarThread = new SeekBarThread();
            // Runnables posted through this handler, such as the seek-bar refresher, run directly
            // from the message queue. They are removed in onDestroy.
            threadHandler = new ActivityWeakHandler(this);

            setImageFavorite();

            findViewById(R.id.ivSetting).setOnClickListener(this);
            findViewById(R.id.ivSettingArrow).setOnClickListener(this);
            findViewById(R.id.imgPlayNextRingtone).setOnClickListener(this);
            findViewById(R.id.tvNextRingtone).setOnClickListener(this);
            findViewById(R.id.ivCloseSetting).setOnClickListener(this);

            layoutSettingDefault = findViewById(R.id.status);

            initEqualizer();

            // Subscribes to rewarded-ad events here and to interstitial show failures on the next
            // line, which arrive in onInterAdShowFailed.
            AdHelper.getRewardedManager().addListener(this);
            AdHelper.getInterstitialManager(this).setShowFailListener(this);
            nativeAdLayout = findViewById(R.id.native_layout);
            loadNativeAd();

            viewFlipper = findViewById(R.id.flipper);
            // Posted so that it runs after layout. Before that the flipper's width and height are
            // 0, which would give 0 bars.
            viewFlipper.post(() -> updateEqualizerLayout());
            viewFlipper.setAutoStart(false);

            Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            viewFlipper.setInAnimation(in);
            viewFlipper.setOutAnimation(out);

            RelativeLayout contentLayout = findViewById(R.id.content_Fake);
            registerAction(contentLayout);

            this.adCount = AppSettings.getInstance().getInt("ad_count", adCount);

            initFakeRingtone();
            // Each receiver listens for a broadcast sent by a dialog activity carrying an
            // "isApproved" extra. All of them are unregistered in onDestroy.
            confirmSettingReceiver = new ConfirmSettingReceiver();
            registerReceiver(confirmSettingReceiver, new IntentFilter("confirmSettingRingtone"));

            confirmDownloadReceiver = new ConfirmDownloadReceiver();
            registerReceiver(confirmDownloadReceiver, new IntentFilter("confirm_download"));

            confirmWatchAdsReceiver = new ConfirmWatchAdsReceiver();
            registerReceiver(confirmWatchAdsReceiver, new IntentFilter("confirmWatchAds"));

            adsStateShowOpenAdReceiver = new AdsStateReceiver();
            registerReceiver(adsStateShowOpenAdReceiver, new IntentFilter("changeAdsStateshowOpenAds"));

            // The player is a singleton, so these listeners replace the ones any earlier screen
            // installed.
            mPlayer.setPlayStateListener(playRingtoneListener);
            mPlayer.setFinishListener(playCompletedListener);
            // Cleared so that a reward flag left by an earlier detail screen does not carry over.
            AppSettings.getInstance().putSetting("displayed_reward", false);
            RingtoneCache.disableTutorial();

            Analytics.getInstance().logEvent("e2_play_open_detail");
            String from = RingtoneCache.getScreenName(MainApplication.getInstance().getCurrFrom());
            Analytics.getInstance().logEvent("e2_play_from_" + from);

            // The hint toast shows on the first visit only, after which the flag is stored.
            if (!AppSettings.getInstance().getBoolean("show_toast_first_open", false)) {
                showToast(R.string.msg_press_download_from_list_ring, Toast.LENGTH_LONG);
                AppSettings.getInstance().putSetting("show_toast_first_open", true);
            }

            // The observer is tied to this activity's lifecycle. A VIP state hides the native ad,
            // and any change refreshes the download icons.
            BillingManager.getInstance().getSubscriptionLoadedLiveDataPublic().observe(this, this::onVipStateChanged);
        } catch (Exception e) {
            RingtoneCache.logError(e, "Error: ");
        }
        // Runs even when the setup above threw.
        autoPlayRingtone();

        closeReceiver = new CloseReceiver();
        registerReceiver(closeReceiver, new IntentFilter("CloseDetailActivity"));
    }

    private void initEqualizer() {
        equalizerView = findViewById(R.id.equalizer);
        equalizerView.setBarWidth(barWidthEqualizer);
    }

    /**
     * A flipper 1080 wide and 600 high gives 1080 / 5 = 216 bars and an equalizer 300 high,
     * aligned to the bottom.
     */
    private void updateEqualizerLayout() {
        int width = viewFlipper.getWidth() / barWidthEqualizer;
        int height = viewFlipper.getHeight() / 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        equalizerView.setLayoutParams(layoutParams);
        equalizerView.setBarCount(width);
    }

    private void onVipStateChanged(Boolean isVip) {
        setImageDownload();
        if (isVip) {
            hideNativeAds();
        }
    }

    /**
     * Waits 300 ms on a handler bound to the calling (main) thread, then restarts playback.
     */
    private void autoPlayRingtone() {
        (new Handler()).postDelayed(this::restartPlayback, 300);
    }

    /**
     * Passed to RingtoneCache.deleteMediaFile, which calls it back to show the failure toast.
     */
    private final OnCompletedListener deleteListener = this::showDeleteError;

    private void showDeleteError() {
        showToast(R.string.fail_delete_file);
    }

    private void showToast(int messageId) {
        showToast(messageId, Toast.LENGTH_SHORT);
    }

    /**
     * Posts to the UI thread so that background tasks can call it. A failure to show the toast is
     * only logged.
     */
    private void showToast(int messageId, int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(getApplicationContext(), messageId, duration).show();
                } catch (Exception e) {
                    RingtoneCache.logError(e, getClass().getSimpleName() + ".showToast() had an error");
                }
            }
        });
    }

    /**
     * "isApproved" defaults to true. When checkPermission(111) returns false nothing more happens
     * here, and a grant reaching the request-111 branch of onRequestPermissionsResult continues
     * the download.
     */
    private class ConfirmDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if (isApproved) {
                if (checkPermission(111)) {
                    postRequestPermission(MediaFolder.DOWNLOAD);
                }
            } else {
                showToast(R.string.fail_download);
            }
        }
    }

    /**
     * Runs for 100 s and ticks every second. Each tick may flip in the ad once 5 s have passed,
     * and when a track of known length is within 6 s of its end, it shows the next-ringtone panel,
     * hides the ad and stops itself.
     */
    private class NativeAdCountDownTimer extends CountDownTimer {

        private NativeAdCountDownTimer() {
            super(timeHideNative, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            RingtonePlayer player = RingtonePlayer.getInstance();
            // Elapsed time is total minus remaining: with 95000 left, 100000 - 95000 = 5000, which
            // meets the threshold.
            if ((timeHideNative - millisUntilFinished) >= timeShowNative && checkShowNativeAd()) {
                showNativeAds();
            }

            // For a 20000 ms track at position 14500, 5500 <= 6000 triggers the switch.
            if (player.getDuration() > 0 && player.getDuration() - player.getCurrentPosition() <= 6000) {
                showNextRingtone();
                hideNativeAds();
                this.cancel();
            }
        }

        @Override
        public void onFinish() {
            hideNativeAds();
        }
    }

    /**
     * All four conditions must hold: the ad is not already showing, an ad is loaded, the track is
     * at least 15 s long, and it is playing.
     */
    private boolean checkShowNativeAd() {
        return !isShowNative && nativeAd != null
                && mPlayer.getDuration() >= maxTimePlay && mPlayer.isPlaying();
    }

    /**
     * An extra of true, which is also the default, hides the ad. False shows it again if it is
     * still eligible.
     */
    private class AdsStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isStateHideNative = intent.getBooleanExtra("changeAdsStateshowOpenAds", true);
            if (isStateHideNative) {
                hideNativeAds();
            } else {
                if (checkShowNativeAd()) {
                    showNativeAds();
                }
            }

        }
    }

    /**
     * An approval with a pending action goes on to setRingtoneFree. A rejection, or no pending
     * action, clears the pending state.
     */
    private class ConfirmSettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if (isApproved && currentMediaFolder != null) {
                setRingtoneFree(currentMediaFolder);
            } else {
                currentMediaFolder = null;
                isRequestSetRingtone = false;
            }
        }
    }

    /**
     * Handler that holds only a weak reference to the activity.
     */
    private static class ActivityWeakHandler extends Handler {
        /**
         * Only messages sent without a callback reach handleMessage. Posted runnables bypass it,
         * as Handler.dispatchMessage runs them directly.
         */
        WeakReference<DetailActivity> activityRef;

        public ActivityWeakHandler(DetailActivity detailActivity) {
            activityRef = new WeakReference<>(detailActivity);
        }

        @Override
        public void handleMessage(Message message) {
            Activity activity = activityRef.get();
            if (activity != null && activity.getApplicationContext() != null)
                super.handleMessage(message);
        }
    }

    /**
     * Called when the user clicks the back button.
     */
    @Override
    public void onBackPressed() {
        // Stops the preview and the in-app player before deciding. An open settings panel is
        // closed and the screen stays.
        playOrStopNewRing(false);
        RingtonePlayer.getInstance().cancelPlayback();
        if (isShowSettingDefault) {
            showOrHideLayoutSettingDefault(false);
            return;
        }
        if (BillingManager.getInstance().isVip()) {
            super.onBackPressed();
        } else if (!isFinish && NetworkUtils.isNetworkAvailable(this) && AppSettings.getInstance().shouldShowCountDown() && !AppSettings.getInstance().getRemoveAds()) {
            showRateAppOrInterAd(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * isFinish is set before the attempt, so only one attempt is made per screen. The flag chooses
     * the ad placement and the event logged, and a false return from showInterstitialIfReady skips
     * the logging. This method never calls finish: closing happens through CloseReceiver or
     * onInterAdShowFailed.
     */
    private void showInterAd(boolean isAfterSetRing) {
        if (!isFinish) {
            isFinish = true;
            if (isAfterSetRing) {
                if (!AdHelper.showInterstitialIfReady(true)) {
                    return;
                }
                Analytics.getInstance().logEvent("e2_inter_view_after_set_ring");
                AppMetrics.getInstance().logEvent("e2_inter_view_after_set_ring");
            } else {
                if (!AdHelper.showInterstitialIfReady(false)) {
                    return;
                }
                Analytics.getInstance().logEvent("e2_inter_view_click_back");
                AppMetrics.getInstance().logEvent("e2_inter_view_click_back");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The simulated-screen views stop the preview and hide the overlay. The setting icons
        // toggle the panel only for downloaded ringtones. The top download and favorite icons,
        // which setImageDownload shows only for downloaded ringtones, delete the file. The
        // navigation views move the position.
        int id = view.getId();
        if (id == R.id.ivFakeIncomingCall || id == R.id.ivContactCancel || id == R.id.containerFakeCall
                || id == R.id.containerFakeAlarm || id == R.id.containerFakeSMS) {
            playOrStopNewRing(false);
            hideFakeScreen();
        } else if (id == R.id.ivSetting || id == R.id.ivSettingArrow) {
            if (ringtone.isOnline()) {
                showToast(R.string.msg_press_download_from_list_ring, Toast.LENGTH_LONG);
                return;
            }
            cancelAutoNext();
            showOrHideLayoutSettingDefault(!isShowSettingDefault);
        } else if (id == R.id.imgDownloadTop || id == R.id.imgFavoriteTop) {
            deleteRingtone();
        } else if (id == R.id.imgPrev) {
            playPreviousRingtone();
        } else if (id == R.id.imgNext || id == R.id.imgPlayNextRingtone || id == R.id.tvNextRingtone) {
            playNextRingtone();
        } else if (id == R.id.ivCloseSetting) {
            setHideLayoutSettingDefault();
        }
    }

    private void deleteRingtone() {
        // Below Android 10 storage permission is required, and without it the call returns with no
        // dialog. The positive button deletes and the negative button does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !checkPermission(111))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_delete_ringtone)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> deleteRingtoneConfirmed(dialog, which)).setNegativeButton(android.R.string.no, (dialog, which) -> {
                }).create();
        builder.show();
    }

    /**
     * Stops the 3-2-1 countdown and hides the next-ringtone panel.
     */
    private void cancelAutoNext() {
        if (countDownPlay != null) countDownPlay.cancel();
        showOrHideLayoutNext(false);
    }

    /**
     * A disabled button is dimmed to half alpha.
     */
    private void disableOrEnableButtonNext(boolean disable) {
        if (disable) {
            findViewById(R.id.imgNext).setAlpha(0.5f);
            findViewById(R.id.imgNext).setEnabled(false);
        } else {
            findViewById(R.id.imgNext).setAlpha(1f);
            findViewById(R.id.imgNext).setEnabled(true);
        }
    }

    private void disableOrEnableButtonPrevious(boolean disable) {
        if (disable) {
            findViewById(R.id.imgPrev).setAlpha(0.5f);
            findViewById(R.id.imgPrev).setEnabled(false);
        } else {
            findViewById(R.id.imgPrev).setAlpha(1f);
            findViewById(R.id.imgPrev).setEnabled(true);
        }
    }

    /**
     * Picks the setting icon from the flag. setImageDownload passes ringtone.isOnline(), so a
     * ringtone that is not downloaded gets ic_setring_4.
     */
    private void disableOrEnableButtonSetting(boolean canDelete) {
        if (canDelete) {
            ((ImageView) findViewById(R.id.ivSetting)).setImageResource(R.drawable.ic_setring_4);
        } else {
            ((ImageView) findViewById(R.id.ivSetting)).setImageResource(R.drawable.ic_setring_off);
        }
    }

    /**
     * Gives each view in allAction its MediaFolder as a tag and setRingtone as its click listener,
     * and text views get the regular typeface.
     */
    private void registerAction(RelativeLayout parent) {
        Typeface typeface = RingtoneCache.getRegularTypeface(getApplicationContext());
        for (int i = 0; i < allAction.size(); i++) {
            registerAction(parent, allAction.keyAt(i), allAction.valueAt(i), typeface);
        }
    }

    private void registerAction(RelativeLayout parent, int resId, MediaFolder type, Typeface typeface) {
        View view = parent.findViewById(resId);
        view.setTag(type);
        view.setOnClickListener(setRingtone);

        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * When approved, it logs either the explain-dialog or the plain click event and tries the
     * rewarded ad. If the ad shows, the download continues from onResume. If not, it downloads
     * right away when permissions are held, also starting copy polling on the explain path, or
     * else opens the download confirmation. When declined, the explain path records the decline
     * and stops, and otherwise the first skip and later cancels are counted apart before the
     * invite dialog opens.
     */
    private class ConfirmWatchAdsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            boolean inviteAppToReward = intent.getBooleanExtra("inviteRewarded", false);
            Intent i;
            if (isApproved) {
                Analytics.getInstance().logEvent(inviteAppToReward ? "e2_rewarded_accept_on_explain" : "e2_rewarded_click_view");
                AppMetrics.getInstance().logEvent(inviteAppToReward ? "e2_rewarded_accept_on_explain" : "e2_rewarded_click_view");
                boolean isVideoReward = AdHelper.showRewarded(DetailActivity.this);
                if (isVideoReward) {
                    return;
                }

                if (DetailActivity.this.hasPermissions(DetailActivity.this.getApplicationContext())) {
                    DetailActivity.this.postRequestPermission(MediaFolder.DOWNLOAD);
                    if (inviteAppToReward) {
                        DetailActivity.this.callCopyFile();
                    }
                    return;
                }
                i = new Intent(DetailActivity.this.getApplicationContext(), DialogConfirmDownload.class);
            } else {
                if (inviteAppToReward) {
                    Analytics.getInstance().logEvent("e2_rewarded_decline_on_explain");
                    AppMetrics.getInstance().logEvent("e2_rewarded_decline_on_explain");
                    AppMetrics.DownloadEvent event = AppMetrics.getInstance().getDownloadBuilder();
                    event.setStatus("reward_decline");
                    event.record();
                    return;
                }

                if (AppSettings.getInstance().getBoolean("skip_reward_first_time", true)) {
                    AppSettings.getInstance().putSetting("skip_reward_first_time", false);
                    Analytics.getInstance().logEventWithCount("e2_rewarded_skip", 1);
                } else {
                    Analytics.getInstance().logEventWithCount("e2_rewarded_cancel_more_than_one", 1);
                }

                i = new Intent(DetailActivity.this.getApplicationContext(), DialogInviteRewarded.class);
            }
            DetailActivity.this.startActivity(i);
        }
    }

    /**
     * Counts down 3 s with 1 s ticks. A local counter picks icons 3, 2 and 1 in turn, and onFinish
     * restores the plain icon and advances to the next ringtone.
     */
    private void waitingForPlayNext() {
        try {
            ImageView icon = findViewById(R.id.imgPlayNextRingtone);
            if (icon != null) {
                if (countDownPlay != null) countDownPlay.cancel();
                countDownPlay = new CountDownTimer(3000, 1000) {
                    int second = 3;

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (second == 3) {
                            icon.setImageResource(R.drawable.ic_next_play_3);
                        } else if (second == 2) {
                            icon.setImageResource(R.drawable.ic_next_play_2);
                        } else {
                            icon.setImageResource(R.drawable.ic_next_play_1);
                        }
                        second--;
                    }

                    @Override
                    public void onFinish() {
                        icon.setImageResource(R.drawable.ic_next_play);
                        playAutoNextRingtone();
                        AppMetrics.getInstance().logEvent("e2_next_ringtone_auto");
                        Analytics.getInstance().logEvent("e2_next_ringtone_auto");
                    }
                };
                countDownPlay.start();
            }
        } catch (Exception ex) {
            RingtoneCache.logError(ex);
        }
    }

    /**
     * toggleFavorite returns the new state, which picks the icon and the toast. Every adapter
     * listener is then told about the change with "UpdateFavorite" and currentPos.
     */
    private void eventClickFavorite() {
        ImageView imageView = findViewById(R.id.ivFavorite);
        boolean isFavorite = RingtoneCache.toggleFavorite(this.getApplicationContext(), ringtone);
        if (isFavorite) {
            showToast(MediaFolder.FAVORITE.getLabelRes());
            imageView.setImageResource(R.drawable.ic_favorite);
        } else {
            imageView.setImageResource(R.drawable.ic_defaut_favorite);
            showToast(MediaFolder.FAVORITE.getDescRes());
        }
        Iterator<OnItemSelectedListener<Ringtone>> it = RecycleViewRingtoneAdapter.getUpdateEventListeners().iterator();
        while (it.hasNext()) {
            it.next().onItemSelected(new KeyValue<>("UpdateFavorite", ringtone), currentPos);
        }
    }

    private void deleteRingtoneConfirmed(DialogInterface dialog, int which) {
        // Playback is cancelled before the file is deleted. The ringtone is then marked online
        // with an empty path, the downloaded cache is nulled so it is reloaded, the same id is
        // patched in the other lists, the adapters are notified and the screen closes.
        RingtonePlayer.getInstance().cancelPlayback();

        RingtoneCache.deleteMediaFile(getApplicationContext(), ringtone.getFile(), deleteListener);
        ringtone.online(true).file("");
        RingtoneCache.downloadedRingtones = null;

        List<Ringtone> listDownload = RingtoneCache.loadInfoRingtones(getApplicationContext());
        updateListRingtoneAfterDelete(listDownload, ringtone);

        List<Ringtone> listFavorite = RingtoneCache.getFavoriteRingtones(getApplicationContext());
        updateListRingtoneAfterDelete(listFavorite, ringtone);

        List<Ringtone> listTop = RingtoneRepository.getTopDownRingtones();
        updateListRingtoneAfterDelete(listTop, ringtone);

        List<Ringtone> listNew = RingtoneRepository.getNewRingtones();
        updateListRingtoneAfterDelete(listNew, ringtone);

        List<Ringtone> listTrending = RingtoneRepository.getTrendingRingtones();
        updateListRingtoneAfterDelete(listTrending, ringtone);

        for (OnItemSelectedListener listener : RecycleViewRingtoneAdapter.getUpdateEventListeners()) {
            listener.onItemSelected(new KeyValue<>("UpdateDownload", ringtone), currentPos);
        }

        finish();
        Analytics.getInstance().logEventWithCount(DELETE_RINGTONE_EVENT, 1);
    }

    /**
     * Matches by id and updates only the first match. A null ringtone is ignored.
     */
    private void updateListRingtoneAfterDelete(List<Ringtone> listRing, Ringtone ringtone) {
        if (ringtone == null) {
            return;
        }

        for (Ringtone item : listRing) {
            if (ringtone.getId().equals(item.getId())) {
                item.online(true).file("");
                break;
            }
        }
    }

    /**
     * Fills in the next-ringtone panel when one exists. If the next entry is an ad placeholder,
     * the one after it is shown: from position 2 with a placeholder at 3, entry 4 is named.
     */
    private void showNextRingtone() {
        try {
            if (hasNext()) {
                int nextId = currentPos + 1;
                ringtoneNext = listRingtoneDetail.get(nextId);
                if (ringtoneNext.getId().equalsIgnoreCase("nativeAd")) {
                    if (currentPos < listRingtoneDetail.size() - 1) {
                        nextId = nextId + 1;
                    } else {
                        nextId = nextId - 1;
                    }
                    ringtoneNext = listRingtoneDetail.get(nextId);
                }
                // The label is drawn in white and the ringtone name is appended in green.
                Spannable spannable = new SpannableString(getResources().getString(R.string.msg_next_ring) + ": ");
                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nextRingtoneName.setText(spannable);

                Spannable spannableValue = new SpannableString(ringtoneNext.getName());
                spannableValue.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spannableValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nextRingtoneName.append(spannableValue);
                showOrHideLayoutNext(true);
            } else {
                showOrHideLayoutNext(false);
            }
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    private void showOrHideLayoutNext(boolean isShow) {
        // Resets the countdown icon to the plain one whenever the panel is shown.
        int iconPlayId = R.drawable.ic_next_play;
        if (isShow) {
            if (findViewById(R.id.imgPlayNextRingtone) != null) {
                ((ImageView) findViewById(R.id.imgPlayNextRingtone)).setImageResource(iconPlayId);
            }
            nextRingtoneLayout.setVisibility(View.VISIBLE);
        } else {
            nextRingtoneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the tapped view for 1 s so that a double tap starts only one set action.
     */
    private void fixDuplicateClickViewSetRing(View view) {
        view.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> view.setEnabled(true), 1000L);
    }

    /**
     * Acts only once a URI has been applied. A request to play while the tone is idle starts it,
     * and every other case stops it, including a play request while it is already playing. The
     * in-app player is stopped afterwards so the two don't overlap.
     */
    private void playOrStopNewRing(boolean isPlay) {
        if (ringUri != null && installedRingtone == null) {
            installedRingtone = RingtoneManager.getRingtone(this, ringUri);
        }

        if (installedRingtone != null) {
            if (isPlay && !installedRingtone.isPlaying()) {
                installedRingtone.play();
            } else {
                installedRingtone.stop();
            }
            RingtonePlayer.getInstance().stopPlayback();
        }
    }

    /**
     * After hiding every overlay, it continues to the rate/ad flow, which may close the screen.
     */
    private void hideFakeScreen() {
        containerShowFake.setVisibility(View.GONE);
        containerFakeCall.setVisibility(View.GONE);
        containerFakeAlarm.setVisibility(View.GONE);
        containerFakeSMS.setVisibility(View.GONE);
        showRateAppOrInterAd();
    }

    /**
     * ALARM shows the alarm screen and NOTIFICATION the message screen. Any other folder, such as
     * RINGTONE or CONTACT_RINGTONE, shows the call screen.
     */
    private void showFakeScreen() {
        containerShowFake.setVisibility(View.VISIBLE);
        containerFakeCall.setVisibility(View.GONE);
        containerFakeAlarm.setVisibility(View.GONE);
        containerFakeSMS.setVisibility(View.GONE);
        View containerVisible;
        if (lastMediaFolder == MediaFolder.ALARM) {
            containerVisible = containerFakeAlarm;
        } else if (lastMediaFolder == MediaFolder.NOTIFICATION) {
            containerVisible = containerFakeSMS;
        } else {
            containerVisible = containerFakeCall;
        }
        containerVisible.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the animations, wires each overlay to close on tap, and stamps the time and date
     * texts once, at creation.
     */
    private void initFakeRingtone() {
        View ivFakeIncomingCall = findViewById(R.id.ivFakeIncomingCall);
        setAnimScale(ivFakeIncomingCall);

        setAnimAlarmRotate(findViewById(R.id.ivFakeAlarm));

        containerShowFake = findViewById(R.id.conTainerTryYourRing);
        containerFakeCall = findViewById(R.id.containerFakeCall);
        containerFakeAlarm = findViewById(R.id.containerFakeAlarm);
        containerFakeSMS = findViewById(R.id.containerFakeSMS);

        containerFakeCall.setOnClickListener(this);
        containerFakeAlarm.setOnClickListener(this);
        containerFakeSMS.setOnClickListener(this);
        findViewById(R.id.ivContactCancel).setOnClickListener(this);
        findViewById(R.id.ivFakeIncomingCall).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTimeCall)).setText(RingtoneCache.timeFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.tvTimeAlarm)).setText(RingtoneCache.timeFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.tvDateAlarm)).setText(RingtoneCache.dateFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.tvDateFakeSMS)).setText(RingtoneCache.dateFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.tvTimeFakeSMS)).setText(RingtoneCache.timeFormat.format(Calendar.getInstance().getTime()));
    }

    private final View.OnClickListener playRingtone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id must parse as an integer, and a non-numeric id throws and is logged. A
            // different id than the player holds starts fresh with the waiting bar. The same id
            // rebinds the views and resumes.
            int ringtoneId = 0;
            if (ringtone != null) {
                try {
                    cancelAutoNext();
                    ringtoneId = Integer.parseInt(ringtone.getId());
                    if (mPlayer.getRingtoneId() != ringtoneId) {
                        mPlayer.setRingtoneId(ringtoneId);
                        showWaitingBar();
                        mPlayer.play(ringtone, DetailActivity.this, seekBar, imgPlay, null, "detail");
                        AdjustManager.getInstance().trackEvent("2wyxgz");
                    } else {
                        mPlayer.bindViews(seekBar, imgPlay);
                        hideWaitingBar();
                        mPlayer.resumePlayback();
                    }
                } catch (Exception ex) {
                    RingtoneCache.logError(ex, "Ringtones", "error item click at ringtone:" + ringtoneId);
                }
            }
        }
    };

    /**
     * The same runnable instance is always posted, so removeCallbacks in
     * callCopyFileHandler(false) cancels any pending poll.
     */
    private final Handler copyFileHandler = new Handler(Looper.getMainLooper());
    private final Runnable copyFileRunnable = () -> DetailActivity.this.callCopyFile();

    private void callCopyFile() {
        // Polls every 300 ms until the downloaded file exists or the download is flagged as
        // failed, then clears the flag and copies the file on the thread pool.
        File file = RingtoneCache.findDownloadedFile(this, ringtone);
        // While the download has not failed, keep polling until the file appears
        if (!isDownloadFail && (file == null || !file.exists())) {
            callCopyFileHandler(true);
            return;
        }
        isDownloadFail = false;
        copyRingtoneTask = new CopyRingtoneTask(this);
        copyRingtoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CopyFileParams(file, ringtone, MediaFolder.DOWNLOAD));
    }

    /**
     * False cancels pending polls and true schedules the next poll in 300 ms.
     */
    public void callCopyFileHandler(boolean runTask) {
        if (!runTask) {
            copyFileHandler.removeCallbacks(copyFileRunnable);
        } else {
            copyFileHandler.postDelayed(copyFileRunnable, 300);
        }
    }

    /**
     * Shows the waiting bar, then copies at once when no ad is required, or else opens the
     * purchase/reward dialog.
     */
    private void canShowDialogWatchAds() {
        showWaitingBar();
        if (isDontShowRewardRingtone()) {
            callCopyFile();
        } else {
            startLogicWatchAd();
        }
    }

    /**
     * Any one of these is enough to skip the ad: VIP, ads removed, the rewarded ad failed to load,
     * rewards disabled, or this id already rewarded.
     */
    private boolean isDontShowRewardRingtone() {
        Set<String> list = AppSettings.getInstance().getStringSet("list_id_ringtone");
        boolean isRewardEnabled = AppSettings.getInstance().shouldShowRewardAd();
        return BillingManager.getInstance().isVip() || AppSettings.getInstance().getRemoveAds() || isRewardedFailed || !isRewardEnabled || list.contains(ringtone.getId());
    }

    private boolean isVipContent() {
        // A nonzero VIP number marks VIP-only content.
        return ringtone.getVipNumber() != 0;
    }

    /**
     * VIP content gets MH402 without a reward button. DT01 users get MH403 without one until the
     * countdown session is exceeded, then MH402 with one. DT03 gets MH404 and every other type
     * gets MH403, both without a reward button. So the reward button appears only in the exceeded
     * DT01 case.
     */
    private void startLogicWatchAd() {
        final PurchaseVipDialog.ScreenType screenType;
        boolean isVideoRewardAvailable = true;
        if (isVipContent()) {
            isVideoRewardAvailable = false;
            screenType = PurchaseVipDialog.ScreenType.MH402;
        } else {
            UserType userType = RingtoneCache.classifyUser(this);
            switch (userType) {
                case DT01:
                    if (!AppSettings.getInstance().isCountDownSessionExceeded()) {
                        isVideoRewardAvailable = false;
                        screenType = PurchaseVipDialog.ScreenType.MH403;
                    } else {
                        screenType = PurchaseVipDialog.ScreenType.MH402;
                    }
                    break;
                case DT03:
                    isVideoRewardAvailable = false;
                    screenType = PurchaseVipDialog.ScreenType.MH404;
                    break;
                default:
                    isVideoRewardAvailable = false;
                    screenType = PurchaseVipDialog.ScreenType.MH403;
            }
        }

        // Purchase records "view_vip" and opens the purchase screen. Reward tries the rewarded ad
        // and copies directly if it cannot show. Close records a skip, opens the invite dialog and
        // resets the ringtone to online with an empty path.
        PurchaseVipDialog.newInstance(screenType, isVideoRewardAvailable, new PurchaseVipDialog.DialogCallback() {
            @Override
            public void onPurchaseClick(@NonNull DialogFragment dialog) {
                dialog.dismiss();
                AppMetrics.DownloadEvent event = AppMetrics.getInstance().getDownloadBuilder();
                event.setStatus("view_vip");
                event.record();

                if (BillingManager.getInstance().openIapScreen(DetailActivity.this, true, false, 2)) {
                    MainApplication.getInstance().updateLastShowInviteFromDetail();
                    Analytics.getInstance().logEvent("e0_iap_click_vip_from_dialog_download");
                }
            }

            @Override
            public void onRewardClick(@NonNull DialogFragment dialog) {
                dialog.dismiss();
                Analytics.getInstance().logEvent("e1_rewarded_click_view");
                AppMetrics.getInstance().logEvent("e1_rewarded_click_view");
                AdjustManager.getInstance().trackEvent("v2pohd");
                boolean isVideoReward = AdHelper.showRewarded(DetailActivity.this);
                if (!isVideoReward) {
                    RingtoneCache.logDebug(">>>>>>>>showVideoFail");
                    callCopyFile();
                }
            }

            @Override
            public void onCloseClick(@NonNull DialogFragment dialog) {
                dialog.dismiss();
                Analytics.getInstance().logEvent("e1_rewarded_click_cancel");
                AppMetrics.getInstance().logEvent("e1_rewarded_click_cancel");
                AppMetrics.getInstance().getDownloadBuilder().setStatus("reward_skip");
                Intent i = new Intent(getApplicationContext(), DialogInviteRewarded.class);
                startActivity(i);
                hideWaitingBar();
                ringtone.setFile("").online(true);
            }
        }).show(getSupportFragmentManager(), null);
    }

    private final View.OnClickListener setRingtone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set by registerAction, and a missing tag falls back to RINGTONE.
            MediaFolder typeInt = (MediaFolder) view.getTag();
            if (typeInt == null) typeInt = MediaFolder.RINGTONE;
            if (ringtone == null) {
                Analytics.getInstance().logEventWithCount("SetRingtoneError", 1);
                return;
            }
            // Favorite is handled here and needs no network or dialog.
            if (typeInt == MediaFolder.FAVORITE) {
                eventClickFavorite();
            } else {
                cancelAutoNext();
                fixDuplicateClickViewSetRing(view);

                // An online ringtone needs a connection, since it must be downloaded first.
                if (ringtone.isOnline() && !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.msg_network_error);
                    return;
                }

                if (RingtonePlayer.getInstance().isPlaying()) {
                    RingtonePlayer.getInstance().pause();
                } else {
                    hideWaitingBar();
                    RingtonePlayer.getInstance().stopPlayback();
                }

                // Stored before processRingtone because the dialog answers and permission
                // callbacks read it later.
                currentMediaFolder = typeInt;
                processRingtone(typeInt);
            }
        }
    };

    private void processRingtone(MediaFolder type) {
        // Unless resuming after a reward, it logs the download start, and a DOWNLOAD that hits the
        // daily limit opens the warning and stops. Otherwise DOWNLOAD with permissions starts the
        // download and the copy/ad flow, without permissions it requests code 111, and any other
        // type asks for confirmation, whose answer reaches ConfirmSettingReceiver.
        if (!isViewedReward) {
            isRecordDownload = false;

            String from = RingtoneCache.getScreenName(MainApplication.getInstance().getCurrFrom());
            Analytics.getInstance().logEvent("e2_download_from_" + from);

            Analytics.getInstance().logEvent("e2_download_all");
            AppMetrics.DownloadEvent event = AppMetrics.getInstance().getDownloadBuilder();
            event.setRingtone(ringtone);
            event.setFromUi(from);
            AdjustManager.getInstance().trackEvent("wtiqpk");
            if (type == MediaFolder.DOWNLOAD && AppSettings.getInstance().isCountDownDayReached() && isShowDialogWarnDownload) {
                // Non-VIP users are warned only once, until a successful download resets the flag.
                // VIP users see the warning each time the limit is reached.
                if (!BillingManager.getInstance().isVip()) {
                    isShowDialogWarnDownload = false;
                }
                startActivity(new Intent(DetailActivity.this, DialogWarnDownloadLimited.class));
                return;
            }
        }

        if (type == MediaFolder.DOWNLOAD) {
            if (this.hasPermissions(getApplicationContext())) {
                postRequestPermission(type);
                canShowDialogWatchAds();
            } else {
                checkPermission(111);
            }
        } else {
            AppMetrics.SettingEvent result = AppMetrics.getInstance().getSettingBuilder();
            result.setRingtone(ringtone);
            result.setType(type.getFolderName());
            Intent confirmSettingIntent = new Intent(getApplicationContext(), DialogConfirmSetting.class);
            startActivity(confirmSettingIntent);
        }
    }

    /**
     * Clears the pending-request flag. A null type drops the pending action, and an online
     * ringtone shows the waiting bar for its download before the set runs.
     */
    private void postRequestPermission(MediaFolder type) {
        isRequestSetRingtone = false;
        if (type == null) {
            currentMediaFolder = null;
        } else {
            if (ringtone.isOnline()) {
                showWaitingBar();
            }
            setRingtone(ringtone, type);
        }
    }

    /**
     * Stores the picked contact in the static field and applies the pending action to it. It
     * returns true in every case.
     */
    private boolean prepareToSetContactRingtone(Intent data) {
        try {
            contactUri = data.getData();
            if (contactUri != null && currentMediaFolder != null) {
                showWaitingBar();
                setRingtone(ringtone, currentMediaFolder);
            }
        } catch (Exception ex) {
            RingtoneCache.logError(ex, "Set Ringtone for Contact error");
        }
        return true;
    }

    /**
     * Pauses playback, then downloads for DOWNLOAD or a null type. Other types apply only to
     * downloaded files, so an online ringtone is skipped here without notice. Failures record a
     * set failure.
     */
    private void setRingtone(Ringtone ringtone, MediaFolder type) {
        RingtonePlayer.getInstance().pause();
        if (type == null || type == MediaFolder.DOWNLOAD) {
            startDownloadRingtone();
        } else {
            try {
                if (!ringtone.isOnline()) {
                    Uri ringuri = getRingtoneUri(ringtone, type);
                    processSetRingtone(ringuri, type);
                }
            } catch (Exception ex) {
                Analytics.getInstance().logEvent("e2_set_ringtone_fail");
                AppMetrics.SettingEvent resultEvent = AppMetrics.getInstance().getSettingBuilder();
                resultEvent.setState(0);
                resultEvent.record();
                RingtoneCache.logError(ex, "setRingtone");
            }
        }
    }

    /**
     * Marks a request as pending. Contact tones need contact permission and open the picker. For
     * other types, a false return from showPermissionConfirm applies the set now, and otherwise it
     * resumes from onResume or the permission callbacks.
     */
    private void setRingtoneFree(MediaFolder type) {
        isRequestSetRingtone = true;
        // open contact app for user to select ring
        if (currentMediaFolder == MediaFolder.CONTACT_RINGTONE) {
            isOpenContact = false;
            if (this.hasContactPermissions(true)) {
                this.openContactActivity();
            }
        } else {
            if (!showPermissionConfirm()) {
                postRequestPermission(type);
            }
        }
    }

    /**
     * From Android 10 on, the URI comes from RingtoneCache.getAudioUri. Below that, the file's
     * MediaStore row is found by path and updated, or inserted if none exists, with flags for the
     * chosen type. Any exception records a failure metric and returns null.
     */
    private Uri getRingtoneUri(Ringtone ringtone, MediaFolder type) {
        if (type == null)
            return null;

        ContentResolver resolver = null;
        try {
            Uri uri = null;
            Cursor cursor;
            File file = new File(ringtone.getFile());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = RingtoneCache.getAudioUri(getApplicationContext(), file, ringtone);
            } else {
                resolver = this.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

                // Each folder's preference key becomes a column set true only for the chosen type:
                // for ALARM, only the ALARM key is true.
                for (MediaFolder mediaType : MediaFolder.values()) {
                    values.put(mediaType.getPrefKey(), mediaType.getPrefKey().equals(type.getPrefKey()));
                }

                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                values.put(MediaStore.Audio.Media.ARTIST, "ringtones");
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, file.getName());
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                values.put(MediaStore.Audio.Media.IS_RINGTONE, (type == MediaFolder.RINGTONE));
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, (type == MediaFolder.NOTIFICATION));
                values.put(MediaStore.Audio.Media.IS_ALARM, (type == MediaFolder.ALARM));
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                cursor = resolver.query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);

                // The row's id is appended to the collection URI, so the update touches only that
                // row.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = ContentUris.withAppendedId(uri, Long.parseLong(id));
                    resolver.update(uri, values, null, null);
                    cursor.close();
                } else {
                    if (cursor != null) cursor.close();
                    uri = resolver.insert(uri, values);
                }
            }
            return uri;
        } catch (Exception e) {
            RingtoneCache.logError(e, "DetailActivity", "Exception");
            if (type == MediaFolder.DOWNLOAD) {
                AppMetrics.DownloadEvent resultEvent = AppMetrics.getInstance().getDownloadBuilder();
                resultEvent.setStatus("down_fail");
                resultEvent.record();
            } else {
                AppMetrics.SettingEvent resultEvent = AppMetrics.getInstance().getSettingBuilder();
                resultEvent.setState(0);
                resultEvent.record();
            }
            return null;
        }
    }

    /**
     * Closes the settings panel only if it is open.
     */
    private void setHideLayoutSettingDefault() {
        if (isShowSettingDefault) {
            showOrHideLayoutSettingDefault(false);
        }
    }

    /**
     * Visibility turns GONE only when the close animation ends, so the animation stays visible,
     * while the flag flips at once.
     */
    private void showOrHideLayoutSettingDefault(boolean isShow) {
        if (isShow) {
            ((ImageView) findViewById(R.id.ivSettingArrow)).setImageResource(R.drawable.ic_upload_grey);
            isShowSettingDefault = true;
            layoutSettingDefault.setVisibility(View.VISIBLE);
            layoutSettingDefault.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_layout_open));
        } else {
            ((ImageView) findViewById(R.id.ivSettingArrow)).setImageResource(R.drawable.ic_down_arow);
            Animation animHide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_layout_close);

            animHide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutSettingDefault.setVisibility(View.GONE);
                }
            });
            layoutSettingDefault.startAnimation(animHide);
            isShowSettingDefault = false;
        }
    }

    private void startDownloadRingtone() {
        // Runs only for online ringtones or ones without a path. It resets the failure status and
        // the last applied URI first.
        if (ringtone.isOnline() || ringtone.getFile().isEmpty()) {
            status = true;
            ringUri = null;
            downloadRingtoneTask = new DownloadRingtoneTask(this);
            downloadRingtoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DownloadParams(ringtone));
        }
    }

    private void processSetRingtone(Uri ringuri, MediaFolder type) {
        // A non-contact type becomes the system default for its type flag, and a contact tone is
        // written to the picked contact's CUSTOM_RINGTONE. Success remembers the folder and URI,
        // drops the cached preview and opens the success dialog. A SecurityException shows the
        // write-permission toast, and a null URI or any other failure falls through to the
        // folder's description toast.
        if (ringuri != null) {
            try {
                if (type != MediaFolder.CONTACT_RINGTONE) {
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), type.getTypeFlag(), ringuri);
                } else {
                    if (contactUri != null) {
                        ContentValues values = new ContentValues(1);
                        values.put(ContactsContract.Data.CUSTOM_RINGTONE, ringuri.toString());
                        getContentResolver().update(contactUri, values, null, null);
                    }
                }

                Analytics.getInstance().logEvent("e2_set_ringtone_success");
                lastMediaFolder = type;
                ringUri = ringuri;
                installedRingtone = null;
                AppMetrics.getInstance().getSettingBuilder().setState(1);
                Intent confirmSuccess = new Intent(this, DialogSettingRingtoneSuccess.class);
                confirmSuccess.putExtra("confirm_setting_success", type.getSaveKey());
                this.startActivity(confirmSuccess);
                return;
            } catch (Exception e) {
                Analytics.getInstance().logEvent("e2_set_ringtone_fail");
                AppMetrics.SettingEvent resultEvent = AppMetrics.getInstance().getSettingBuilder();
                resultEvent.setState(0);
                resultEvent.record();
                RingtoneCache.logError(e, "DetailActivity", "Exception");
                if (e instanceof SecurityException) {
                    showToast(R.string.write_permission_error, Toast.LENGTH_LONG);
                    return;
                }
            }
        }
        showToast(type.getDescRes());
    }

    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action depends on the "SendFrom" extra. A MainApplication sender finishes the
            // screen only after an ad attempt. The permission dialog rechecks permissions on
            // approval and otherwise records a denial for downloads. The contact-permission dialog
            // requests code 102 when approved with a contact tone pending. The success dialog's
            // answer is matched case-sensitively, unlike the others.
            final String sendFrom = intent.getStringExtra("SendFrom");
            if (MainApplication.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                if (isFinish) {
                    finish();
                }
            } else if (DialogPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                if (isApproved) {
                    checkPermission();
                    return;
                }
                if (currentMediaFolder == MediaFolder.DOWNLOAD) {
                    AppMetrics.DownloadEvent event = AppMetrics.getInstance().getDownloadBuilder();
                    event.setStatus("permission_deny");
                    event.record();
                }
                showToast(R.string.write_permission_error, Toast.LENGTH_LONG);
            } else if (DialogContactPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                AppMetrics.getInstance().logEvent(isApproved ? "e2_permission_allow" : "e2_permission_deny");
                Analytics.getInstance().logEvent(isApproved ? "e2_permission_allow" : "e2_permission_deny");
                if (isApproved && currentMediaFolder == MediaFolder.CONTACT_RINGTONE) {
                    checkPermission(102);
                    return;
                }
                showToast(R.string.write_permission_error, Toast.LENGTH_LONG);
            } else if (DialogSettingRingtoneSuccess.class.getSimpleName().equals(sendFrom)) {
                int result = intent.getBooleanExtra("isApproved", false) ? 1 : 0;

                AppMetrics.SettingEvent response = AppMetrics.getInstance().getSettingBuilder();
                response.setTrying(result);
                response.record();

                // Yes shows the simulated screen and plays the new tone, while no goes to the
                // rate/ad flow.
                if (result != 0) {
                    // play the new ringtone on a simulated incoming screen
                    AppMetrics.getInstance().logEvent("e2_set_try_ringtone");
                    Analytics.getInstance().logEvent("e2_set_try_ringtone");
                    showFakeScreen();
                    playOrStopNewRing(true);
                } else {
                    showRateAppOrInterAd();
                }
            }
        }
    }

    private void showRateAppOrInterAd() {
        showRateAppOrInterAd(false);
    }

    /**
     * After a download on this screen, a user who hasn't rated is sent an invite broadcast with a
     * key such as "<folderName>_<id>" and the screen finishes. Otherwise a downloaded ringtone
     * gets the invite-app dialog once, and after that VIP users exit and others get an
     * interstitial. Without a download, only the VIP/interstitial choice applies. isBack is
     * inverted into showInterAd's placement flag.
     */
    private void showRateAppOrInterAd(boolean isBack) {
        if (isDownloaded) {
            boolean canShowInviteAppCutDialog = AppSettings.getInstance().getBoolean("showInviteAppCut", true);
            if (!AppSettings.getInstance().getBooleanOrFalse("rate_app_key") && !getMainApplication().isShowRated()) {
                AppMetrics.getInstance().logEvent("e2_rate_popup_invite_show");
                Analytics.getInstance().logEvent("e2_rate_popup_invite_show");

                // The fixed id stands in when no ringtone is loaded.
                String ringtoneId = ringtone != null ? ringtone.getId() : "1000000";
                String typeFeedBack = lastMediaFolder.getFolderName() + "_" + ringtoneId;

                Intent intent = new Intent("ShowDialogInviteReceiver");
                intent.putExtra("TypeFeedbackKey", typeFeedBack);
                getApplicationContext().sendBroadcast(intent);
                finish();
            } else {
                if (canShowInviteAppCutDialog && !ringtone.isOnline()) {
                    finish();
                    AppSettings.getInstance().putSetting("showInviteAppCut", false);
                    Analytics.getInstance().logEvent("e2_invite_app_dialog");
                    AppMetrics.getInstance().logInviteApp("dialog", "afterdown");
                    startActivity(new Intent(DetailActivity.this, DialogConfirmInviteAppCut.class));
                } else {
                    if (BillingManager.getInstance().isVip()) {
                        finish();
                    } else {
                        showInterAd(!isBack);
                    }
                }
            }
        } else {
            if (BillingManager.getInstance().isVip()) {
                finish();
            } else {
                showInterAd(!isBack);
            }
        }
    }

    @Override
    public void onInterAdShowFailed() {
        if (BillingManager.getInstance().isVip()) {
            finish();
            return;
        }
        if (AppSettings.getInstance().getBoolean("showInviteAppCut", true)) {
            RingtonePlayer.getInstance().stopPlayback();
            Intent intent = new Intent(getApplicationContext(), DialogInviteAppCutWhenShowInterFail.class);
            startActivity(intent);
            Analytics.getInstance().logEvent("e2_invite_app_dialog");
            AppMetrics.getInstance().logInviteApp("dialog", "interfail");
        }

        finish();
    }

    /**
     * Sets the favorite icon from the stored favorite state.
     */
    private void setImageFavorite() {
        if (RingtoneCache.isFavorite(getApplicationContext(), ringtone))
            ((ImageView) findViewById(R.id.ivFavorite)).setImageResource(R.drawable.ic_favorite);
        else
            ((ImageView) findViewById(R.id.ivFavorite)).setImageResource(R.drawable.ic_defaut_favorite);
    }

    /**
     * "42" gives 42, while "abc" or null gives 0, which sendRequestDone ignores.
     */
    private static Integer getIntegerRingId(String ringId) {
        try {
            return Integer.valueOf(ringId);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Ids that are 0 or less, and ids already reported in this process, send nothing.
     */
    private void sendRequestDone(String ringId, MediaFolder type) {
        Integer id = getIntegerRingId(ringId);
        // Report each ringtone only once per process
        if (id > 0 && downloadedIds.addIfAbsent(id)) {
            new SendRequestTask().execute(ringId, type.getFolderName());
        }
    }

    private static class CopyFileParams {
        private final File file;
        private final Ringtone ringtone;
        private final MediaFolder type;

        private CopyFileParams(File file, Ringtone ringtone, MediaFolder type) {
            this.file = file;
            this.ringtone = ringtone;
            this.type = type;
        }
    }

    /**
     * Holds the activity weakly, so that a pending copy doesn't keep a closed screen alive. The
     * ringtone, type and start time are kept in fields so onPostExecute can use them.
     */
    private static class CopyRingtoneTask extends AsyncTask<CopyFileParams, Integer, File> {

        private final WeakReference<DetailActivity> activityRef;
        private Ringtone ringtone;
        private MediaFolder type;
        private Long startTime;

        private CopyRingtoneTask(DetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public File doInBackground(CopyFileParams... params) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) {
                return null;
            }

            File result = null;
            try {
                CopyFileParams pramas = params[0];
                ringtone = pramas.ringtone;
                File file = pramas.file;
                type = pramas.type;
                startTime = System.currentTimeMillis();
                // Copies the downloaded file on the pool thread. A failure is logged and clears
                // the activity's status flag.
                result = activity.processCopyFile(file, ringtone);
            } catch (Exception e) {
                RingtoneCache.logError(e);
                activity.status = false;
            }

            return result;
        }

        @Override
        public void onPostExecute(File result) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) {
                cancel(true);
                return;
            }

            if (result == null || !result.exists()) {
                cancel(true);
                activity.hideWaitingBar();
                activity.showToast(MediaFolder.DOWNLOAD.getDescRes());
                return;
            }

            activity.hideWaitingBar();
            try {
                Analytics.getInstance().logEvent("e2_download_success_all");
                activity.callCopyFileHandler(false);
                AppMetrics.getInstance().logCopyWaitingTime(ringtone, String.valueOf(System.currentTimeMillis() - startTime));
                if (!ringtone.isOnline()) {
                    AppMetrics.getInstance().logDownloadWaitingTime(ringtone, String.valueOf(System.currentTimeMillis() - startTime));
                    Analytics.getInstance().logEvent("e2_download_success_all");
                    AppSettings settings = AppSettings.getInstance();
                    Set<String> downloadedRings = settings.getStringSet("cached_data_down");
                    // The index is one more than the stored count, so with 3 entries stored the
                    // new one gets index 4.
                    downloadedRings.add(ringtone.online(false).setIndex(downloadedRings.size() + 1).toString());
                    settings.putStringSet("cached_data_down", downloadedRings);
                    RingtoneCache.downloadedRingtones = null;
                    activity.isShowDialogWarnDownload = true;
                    RingtoneCache.clickCount++;

                    // The daily download counter goes up by one, from 2 to 3 for example.
                    int downloadCount = AppSettings.getInstance().getInt("count_down_day", 0) + 1;
                    AppSettings.getInstance().putSetting("count_down_day", downloadCount);
                    for (OnItemSelectedListener mListener : RecycleViewRingtoneAdapter.getUpdateEventListeners()) {
                        mListener.onItemSelected(new KeyValue<>("UpdateDownload", ringtone), DetailActivity.currentPos);
                    }
                    activity.processAfterDownloadRingtone(type, ringtone);
                    activity.sendRequestDone(ringtone.getId(), type);
                } else {
                    activity.showToast(MediaFolder.DOWNLOAD.getDescRes());
                }
            } catch (Exception ex) {
                RingtoneCache.logError(ex);
            }
        }
    }

    /**
     * Runs every second until removed in onDestroy. After a reset, the first run caches the
     * duration for the end label. It shows the position plus 1000 ms, capped at the cached
     * duration, so 4200 of 15000 shows "00:05", and it restores the play icon once playback stops.
     */
    private class SeekBarThread implements Runnable {
        int lastDuration = 0;

        public void resetProgress() {
            lastDuration = 0;
        }

        @Override
        public void run() {
            // The label is reset first and is overwritten only when the player reports a position
            // above zero.
            currentTime.setText(R.string.default_time);
            if (lastDuration == 0) {
                lastDuration = mPlayer.getDuration();
                maxTime.setText(millisecondsToString(lastDuration));
            }
            int duration = mPlayer.getCurrentPosition();
            if (duration > 0 && mPlayer.getDuration() > 0) {
                duration += 1000;
                if (duration <= mPlayer.getDuration()) {
                    currentTime.setText(millisecondsToString(duration));
                } else {
                    currentTime.setText(millisecondsToString(lastDuration));
                }
                if (!mPlayer.isPlaying()) {
                    imgPlay.setImageResource(R.drawable.ic_play);
                }
            }
            threadHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Starts the bar animation and shows the equalizer.
     */
    private void playEqualizer() {
        equalizerView.animateBars();
        equalizerView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops and hides the equalizer only while it is animating.
     */
    private void setHideEqualizer() {
        if (equalizerView.isAnimating()) {
            equalizerView.stopBars();
            equalizerView.setVisibility(View.GONE);
        }
    }

    /**
     * When a track ends, the equalizer stops and the seek bar resets, and if there is a next
     * entry, the 3-2-1 auto-advance starts.
     */
    private final RingtonePlayer.FinishListener playCompletedListener = ringtone -> {
        setHideEqualizer();
        currentTime.setText(R.string.default_time);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setProgress(0);
        if (hasNext()) {
            waitingForPlayNext();
        }
    };

    private final RingtonePlayer.PlayStateListener playRingtoneListener = new RingtonePlayer.PlayStateListener() {
        @Override
        public void onIdle(Ringtone ringtone) {
            if (ringtone != null && ringtone.isOnline()) {
                keepScreenOn();
                showWaitingBar();
            }
            showOrHideLayoutNext(false);
        }

        @Override
        public void onPlaying(Ringtone ringtone) {
            hideWaitingBar();
            showNextFlipper();
            mPlayer.bindViews(seekBar, imgPlay);
            playEqualizer();

            if (threadHandler != null) {
                try {
                    seekBarThread.resetProgress();
                    threadHandler.postDelayed(seekBarThread, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResume(Ringtone ringtone) {
            mPlayer.bindViews(seekBar, imgPlay);
        }

        @Override
        public void onError(Ringtone ringtone) {
            hideWaitingBar();
        }

        @Override
        public void onPause(Ringtone ringtone) {
            setHideEqualizer();
        }

        @Override
        public void onStop(Ringtone ringtone) {
            clearScreenOn();
            hideWaitingBar();
            seekBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * With 5 entries, position 3 has a next one because 5 > 4, and position 4 does not.
     */
    private boolean hasNext() {
        return sizeRingtoneAdapter > 0 && sizeRingtoneAdapter > currentPos + 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isRequestSetRingtone && currentMediaFolder != null) {
                if (Settings.System.canWrite(this)) {
                    if (currentMediaFolder == MediaFolder.CONTACT_RINGTONE) {
                        if (!isOpenContact && hasContactPermissions(false)) {
                            openContactActivity();
                        }
                    } else if (hasPermissions(getApplicationContext())) {
                        postRequestPermission(currentMediaFolder);
                    }
                }
            }
        }

        if (AdHelper.getRewardedManager().getRewardEarned() != null) {
            if (AdHelper.getRewardedManager().getRewardEarned() && isViewedReward) {
                processRingtone(MediaFolder.DOWNLOAD);
                AdjustManager.getInstance().trackEvent("ptaxwn");
                Analytics.getInstance().logEvent("e1_rewarded_earned");
                AppMetrics.getInstance().logEvent("e1_rewarded_earned");
                isViewedReward = false;
            } else {
                AppMetrics.DownloadEvent event = AppMetrics.getInstance().getDownloadBuilder();
                event.setStatus("reward_no_earn");
                event.record();
            }
        }

        RingtoneCache.resetSessionCount();
    }

    /**
     * Resets the per-ringtone UI and, when the new index is in range, loads that entry, updates
     * the buttons and auto-plays. Icons, the native ad request and the reward and download flags
     * are refreshed whether or not it is in range.
     */
    private void processPlayRingtone() {
        isShowNative = false;
        resetFlipper();
        setHideEqualizer();
        cancelAutoNext();
        setHideLayoutSettingDefault();
        disableOrEnableButtonPrevious(currentPos <= 0);
        if (currentPos >= 0 && currentPos < sizeRingtoneAdapter) {
            // lastPos < currentPos means the user moved forward.
            setNextOrPreviousRingtone(lastPos < currentPos);
            if (currentPos >= sizeRingtoneAdapter - 1) {
                disableOrEnableButtonNext(true);
            } else {
                disableOrEnableButtonNext(false);
            }
            autoPlayRingtone();
        }
        setImageDownload();
        setImageFavorite();
        loadNativeAd();
        AppSettings.getInstance().putSetting("displayed_reward", false);
        if (countDownTimerShowNative != null) {
            countDownTimerShowNative.cancel();
        }
        isRecordDownload = true;
    }

    /**
     * Moves back one entry and reloads the screen.
     */
    private void playPreviousRingtone() {
        lastPos = currentPos;
        currentPos = currentPos - 1;
        processPlayRingtone();
    }

    /**
     * Used by the countdown and logs nothing, unlike playNextRingtone.
     */
    private void playAutoNextRingtone() {
        lastPos = currentPos;
        currentPos = currentPos + 1;
        processPlayRingtone();
    }

    /**
     * Same move as auto-advance, but logged as a user action.
     */
    private void playNextRingtone() {
        lastPos = currentPos;
        currentPos = currentPos + 1;
        processPlayRingtone();
        AppMetrics.getInstance().logEvent("e2_next_ringtone_by_user");
        Analytics.getInstance().logEvent("e2_next_ringtone_by_user");
    }

    /**
     * Skips a single ad placeholder in the direction of travel and updates currentPos to match:
     * from 2 forward onto a placeholder at 3 lands on 4, and from 4 backward lands on 2.
     */
    private void setNextOrPreviousRingtone(boolean isNext) {
        try {

            ringtone =  listRingtoneDetail.get(currentPos);

            // Skip the ad placeholder entry in the direction of travel
            if (ringtone.getId().equalsIgnoreCase("nativeAd")) {
                if (isNext) {
                    currentPos++;
                } else {
                    currentPos--;
                }
                ringtone =  listRingtoneDetail.get(currentPos);
            }
            nameRingtone.setText(ringtone.getName());
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Cancels the current playback and zeroes the seek bar, then goes through the play listener,
     * which starts fresh or resumes depending on the player's ringtone id.
     */
    private void restartPlayback() {
        mPlayer.cancelPlayback();
        seekBar.setProgress(0);
        playRingtone.onClick(imgPlay);
    }

    /**
     * The argument is in milliseconds. 9000 gives "00:09", 65000 gives "1:05", and 600000 gives
     * "10:00": the minutes are unpadded once nonzero.
     */
    private String millisecondsToString(long seconds) {
        long min = TimeUnit.MILLISECONDS.toMinutes(seconds);
        long sec = TimeUnit.MILLISECONDS.toSeconds(seconds) % 60;

        if (min == 0) {
            if (sec < 10) {
                return "00:0" + sec;
            }
            return "00:" + sec;
        } else {
            if (sec < 10) {
                return min + ":0" + sec;
            }
            return min + ":" + sec;
        }
    }

    @Override
    protected boolean isSupportGoogleLogin() {
        return true;
    }

    @Override
    protected boolean isEnableInvitePurchase() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppSettings.getInstance().setShowAppOpenAds(false);
        MainApplication.getInstance().setShowAppOpenAds(false);
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                if (!hasContactPermissions(false))
                    return;
                prepareToSetContactRingtone(data);
            }
            return;
        }
        if (requestCode == 222) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!Settings.System.canWrite(this)) {
                    AppMetrics.getInstance().logEvent("e2_permission_deny");
                    Analytics.getInstance().logEvent("e2_permission_deny");
                    showToast(R.string.need_permission_set, Toast.LENGTH_LONG);
                } else if (currentMediaFolder == MediaFolder.CONTACT_RINGTONE) {
                    if (hasContactPermissions(false)) {
                        openContactActivity();
                    } else {
                        checkPermission(102);
                    }
                } else {
                    AppMetrics.getInstance().logEvent("e2_permission_allow");
                    Analytics.getInstance().logEvent("e2_permission_allow");
                }
            }
        }
    }

    /**
     * Forgets any earlier contact and opens the system contact picker with code 103, whose result
     * reaches onActivityResult.
     */
    private void openContactActivity() {
        isOpenContact = true;
        contactUri = null;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 103);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppSettings.getInstance().setShowAppOpenAds(false);
        MainApplication.getInstance().setShowAppOpenAds(false);
        if (requestCode == 111 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (currentMediaFolder == MediaFolder.DOWNLOAD) {
                    AppMetrics.DownloadEvent event = AppMetrics.getInstance().getDownloadBuilder();
                    event.setStatus("permission_deny");
                    event.record();
                    showToast(R.string.fail_download, Toast.LENGTH_LONG);
                    return;
                }
            } else if (currentMediaFolder != null) {
                if (currentMediaFolder == MediaFolder.DOWNLOAD) {
                    postRequestPermission(currentMediaFolder);
                    canShowDialogWatchAds();
                } else if (Settings.System.canWrite(this)) {
                    postRequestPermission(currentMediaFolder);
                }
                return;
            }
        } else if (requestCode != 102) {
            return;
        } else if ((grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED)
                && !isOpenContact && currentMediaFolder != null && Settings.System.canWrite(this)) {
            openContactActivity();
            return;
        }

        showToast(R.string.write_permission_error, Toast.LENGTH_LONG);
    }

    @Override
    public void finish() {
        AppSettings.getInstance().setShowAppOpenAds(false);
        AsyncTask downloadRing = this.downloadRingtoneTask;
        if (downloadRing != null) {
            downloadRing.cancel(true);
            this.downloadRingtoneTask = null;
        }

        AsyncTask copyRing = this.copyRingtoneTask;
        if (copyRing != null) {
            copyRing.cancel(true);
            this.copyRingtoneTask = null;
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        if (countDownTimerShowNative != null) {
            countDownTimerShowNative.cancel();
        }
        if (countDownPlay != null) {
            countDownPlay.cancel();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        callCopyFileHandler(false);
        AsyncTask downloadRing = this.downloadRingtoneTask;
        if (downloadRing != null) {
            downloadRing.cancel(true);
            this.downloadRingtoneTask = null;
        }

        AsyncTask copyRing = this.copyRingtoneTask;
        if (copyRing != null) {
            copyRing.cancel(true);
            this.copyRingtoneTask = null;
        }

        AsyncTask countFavorite = this.sendCountFavoriteTask;
        if (countFavorite != null) {
            countFavorite.cancel(true);
        }

        if (confirmSettingReceiver != null) {
            unregisterReceiver(confirmSettingReceiver);
            confirmSettingReceiver = null;
        }
        if (confirmDownloadReceiver != null) {
            unregisterReceiver(confirmDownloadReceiver);
            confirmDownloadReceiver = null;
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        if (confirmWatchAdsReceiver != null) {
            unregisterReceiver(confirmWatchAdsReceiver);
            confirmWatchAdsReceiver = null;
        }

        if (adsStateShowOpenAdReceiver != null) {
            unregisterReceiver(adsStateShowOpenAdReceiver);
            adsStateShowOpenAdReceiver = null;
        }

        if (threadHandler != null && seekBarThread != null) {
            threadHandler.removeCallbacks(seekBarThread);
            threadHandler = null;
            seekBarThread = null;
        }
        super.onDestroy();
    }

    private static class SendCountFavoriteTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(final String... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * params[0] is the ringtone id and params[1] the event type, which defaults to "down". The
     * request built by the server config factory is sent and its response discarded, on
     * AsyncTask's default serial executor.
     */
    private static class SendRequestTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(final String... params) {
            String eventType = params.length > 1 ? params[1] : "down";
            RingtoneRepository.fetchTextFromApi(ServerConfig.getInstance().newFileFactory().create(params[0], eventType), false);
            return null;
        }
    }

    /**
     * Carries the ringtone into DownloadRingtoneTask.
     */
    private static class DownloadParams {
        private final Ringtone ringtone;

        private DownloadParams(Ringtone ringtone) {
            this.ringtone = ringtone;
        }
    }

    /**
     * Downloads on the thread pool while holding the activity weakly. A thrown error sets
     * isDownloadFail, which ends the copy polling. The copy itself is started by callCopyFile's
     * polling, not by this task.
     */
    private static class DownloadRingtoneTask extends AsyncTask<DownloadParams, Integer, Ringtone> {
        private final WeakReference<DetailActivity> activityRef;
        private Long startTime;

        private DownloadRingtoneTask(DetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Ringtone doInBackground(DownloadParams... pramas) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) {
                return null;
            }

            Ringtone result = null;
            try {
                final Ringtone ringtone = pramas[0].ringtone;
                startTime = System.currentTimeMillis();
                // A missing file does not throw here, so the ringtone is still returned, with the
                // failure only flagged.
                activity.getDownloadRingtoneFile(ringtone);
                result = ringtone;
            } catch (Exception ex) {
                RingtoneCache.logError(ex);
                activity.isDownloadFail = true;
                activity.status = false;
            }
            return result;
        }

        @Override
        public void onPostExecute(Ringtone ringtone) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null || ringtone == null) {
                cancel(true);
                return;
            }

            // Hides the waiting bar and logs the waiting time only when no failure cleared the
            // status flag.
            activity.hideWaitingBar();
            try {
                if (activity.status) {
                    AppMetrics.getInstance().logDownloadWaitingTime(ringtone, String.valueOf(System.currentTimeMillis() - startTime));
                }
            } catch (Exception ex) {
                RingtoneCache.logError(ex);
            }
        }
    }

    /**
     * Records success, marks isDownloaded, which changes the exit flow in showRateAppOrInterAd,
     * refreshes the icons, shows the folder's label toast and bumps the reward counter.
     */
    private void processAfterDownloadRingtone(MediaFolder type, Ringtone ringtone) {
        RingtonePlayer.getInstance().pause();
        AppMetrics.DownloadEvent eventDownSuccess = AppMetrics.getInstance().getDownloadBuilder();
        eventDownSuccess.setStatus("success");
        eventDownSuccess.record();

        Analytics.getInstance().logDownloadEvent(type.getFolderName(), "", ringtone.getId(), 1);
        isDownloaded = true;
        setImageDownload();
        showToast(type.getLabelRes());
        AppSettings.getInstance().incrementRewardCount();
    }

    /**
     * A downloaded ringtone shows the top delete and favorite icons and hides the bottom download
     * ones, and an online ringtone shows the reverse.
     */
    private void setImageDownload() {

        if (!ringtone.isOnline()) {
            findViewById(R.id.ivDownload).setVisibility(View.GONE);
            findViewById(R.id.imgFavoriteBottom).setVisibility(View.GONE);

            findViewById(R.id.imgDownloadTop).setVisibility(View.VISIBLE);
            findViewById(R.id.imgFavoriteTop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ivDownload).setVisibility(View.VISIBLE);
            findViewById(R.id.imgFavoriteBottom).setVisibility(View.VISIBLE);

            findViewById(R.id.imgDownloadTop).setVisibility(View.GONE);
            findViewById(R.id.imgFavoriteTop).setVisibility(View.GONE);
        }

        disableOrEnableButtonSetting(ringtone.isOnline());
    }

    /**
     * From Android 10 on, the file is saved through RingtoneCache.saveRingtoneAndroid10. Below
     * that, the cached file's path is used and the ringtone is marked local with it, which
     * CopyRingtoneTask checks through isOnline.
     */
    private File processCopyFile(final File file, Ringtone ringtone) {
        File result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = RingtoneCache.saveRingtoneAndroid10(this.getApplicationContext(), file, ringtone);
        } else {
            result = RingtoneCache.getCachedFile(this.getApplicationContext(), ringtone, MediaFolder.DOWNLOAD);
            ringtone.online(false).setFile(result.getPath());
            RingtoneCache.logDebug(">>>>>>>>>>isCopyFileSuccess, fileResult:" + result);
        }
        return result;
    }


    /**
     * A null or missing file sets isDownloadFail and, with isLogDownloadFail false, records the
     * failure.
     */
    private void getDownloadRingtoneFile(Ringtone ringtone) {
        File file = RingtoneCache.downloadFile(this.getApplicationContext(), ringtone);

        if (file == null || !file.exists()) {
            isDownloadFail = true;
            if (!isLogDownloadFail) {
                Analytics.getInstance().logEvent("e2_downloaded_failed");
                AppMetrics.DownloadEvent event = AppMetrics.getInstance().getDownloadBuilder();
                event.setStatus("down_fail");
                event.record();
            }
            isLogDownloadFail = false;
        }
    }

    @Override
    public String getAdaptiveBannerAdId() {
        return getString(R.string.banner_ad_detail);
    }

    /**
     * Does nothing when native ads are disabled. Counts 0, 4 and 8 trigger a load, so the 1st, 5th
     * and 9th calls load and the rest only increment the count.
     */
    private void loadNativeAd() {
        if (!AppSettings.getInstance().getNativeEnabled()) {
            return;
        }

        if (this.nativeShowCount == 0 || this.nativeShowCount > 0 && this.nativeShowCount % 4 == 0) {
            this.nativeShowCount++;

            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_detail));

            builder.forNativeAd(this::showNativeAd);

            NativeAdOptions adOptions = AdHelper.createNativeAdOptions();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                // The listener is shared by every loader the builder builds, so this counter spans
                // all the retries: three attempts in total.
                int failCount = 0;

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    RingtoneCache.logDebug("load native failed: " + loadAdError.getMessage());
                    AppMetrics.getInstance().logAds("native", "fail", loadAdError.getCode());
                    // Retry up to two more times before giving up
                    if (failCount < 2) {
                        failCount++;
                        builder.build().loadAd(AdHelper.createAdRequest());
                    } else {
                        AdHelper.resetNativeState();
                        Analytics.getInstance().logEvent("e1_native_fail_to_show");
                        AppMetrics.getInstance().logAds("native", "fail", 9999);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    RingtoneCache.logDebug("load detail native ad success");
                    AppMetrics.getInstance().logEvent("e1_native_showed");
                    AppMetrics.getInstance().logAds("native", "success", 9999);
                    AdHelper.resetNativeState();
                }
            }).build();
            RingtoneCache.logDebug("load detail native ad !!!!!!");
            adLoader.loadAd(AdHelper.createAdRequest());
        } else {
            this.nativeShowCount++;
        }
    }

    /**
     * Destroys the previous ad before replacing it. A mediated ad gets the large layout and any
     * other ad the small one, and the view is then attached into nativeAdLayout.
     */
    private void showNativeAd(NativeAd nativeAd) {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;
        NativeAdView adView;
        if (AdHelper.isFacebookMediated(this.nativeAd)) {
            adView = (NativeAdView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.ad_unified_large, null);
        } else {
            adView = (NativeAdView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.ad_unified_small, null);
        }
        AdHelper.attachNativeAd(this.nativeAd, adView, nativeAdLayout);
    }

    /**
     * For VIP users it only cancels the countdown. For others it flips to the ad child once.
     */
    private void showNativeAds() {
        if (BillingManager.getInstance().isVip()) {
            if (countDownTimerShowNative != null) {
                countDownTimerShowNative.cancel();
            }
            return;
        }
        if (!isShowNative) {
            isFlipperReset = false;
            viewFlipper.showNext();
            isShowNative = true;
        }
    }


    /**
     * Flips back only if the ad is showing, then stops the countdown.
     */
    private void hideNativeAds() {
        if (isShowNative) {
            isFlipperReset = true;
            viewFlipper.showPrevious();
        }
        isShowNative = false;

        if (countDownTimerShowNative != null) {
            countDownTimerShowNative.cancel();
        }
    }

    /**
     * Restarts the native countdown from a full 100 s each time playback starts, and VIP users
     * only have it cancelled.
     */
    private void showNextFlipper() {
        if (BillingManager.getInstance().isVip()) {
            if (countDownTimerShowNative != null) {
                countDownTimerShowNative.cancel();
            }
            return;
        }

        if (countDownTimerShowNative == null) {
            countDownTimerShowNative = new NativeAdCountDownTimer();
        }
        countDownTimerShowNative.cancel();
        countDownTimerShowNative.start();
    }

    /**
     * Jumps back to the first child only when the flipper is known to have left it.
     */
    private void resetFlipper() {
        if (!isFlipperReset) {
            isFlipperReset = true;
            viewFlipper.setDisplayedChild(0);
        }
    }
}
