/*
 * Loads and shows one Ad Manager interstitial at a time for the Activity held by a singleton. A
 * show request goes through tryShowInterstitial, which checks cooldown, the interstitial setting
 * and the network, then posts startShowFlow to the main thread. That flow pauses the player,
 * starts a 3-second timeout that closes the ring detail unless interstitialLoaded turns true, and
 * may call checkAndShow, which attempts the show. Loads set AdHelper.interLoading, and on failure
 * they go back through AdHelper.retryInterstitial, which calls handleLoadFailure and so requestAd
 * again. A shown ad starts the cooldown, resets AdHelper.interRetryCount and requests the next ad.
 */
package com.sollelio.tiktok.collections.ads;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.NetworkUtils;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

public class InterstitialAdManager {
    /**
     * Assigned both by the constructor and by getInstance, and cleared by reset.
     */
    private static InterstitialAdManager instance;
    /**
     * Used for loading, showing and the network check; null after reset.
     */
    private Activity activity;
    private AdCallbackListener showFailListener;
    private AdManagerInterstitialAd interstitialAd;
    /**
     * Read by ShowTimeoutTimer to stop the timeout. onAdLoaded sets it to true, startShowFlow
     * clears it and checkAndShow overwrites it with the show result.
     */
    private boolean interstitialLoaded = false;
    /**
     * True from CooldownTimer construction until that timer finishes, or until a show request that
     * ignores cooldown.
     */
    private boolean inCooldown = false;
    private CooldownTimer cooldownTimer;
    private Handler mainHandler;
    /**
     * Refreshed in handleLoadFailure; when true, a failed show in checkAndShow does not close the
     * detail at once.
     */
    private boolean admobValidate;


    private InterstitialAdManager(Activity activity) {
        this.activity = activity;
        instance = this;
    }

    /**
     * Returns null while MainApplication has no instance. The activity is captured only at the
     * first creation; later calls return the existing manager with its original activity.
     */
    public static InterstitialAdManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null && MainApplication.getInstance() != null) {
                    instance = create(activity);
                }
            }
        }
        return instance;
    }

    /**
     * The constructor also writes the static instance, so each call here replaces the singleton.
     */
    public static InterstitialAdManager create(Activity activity) {
        return new InterstitialAdManager(activity);
    }

    /**
     * Loads only when no ad is held. An exception drops any reference so a later call can try
     * again.
     */
    private void requestAd() {
        try {
            if (interstitialAd == null){
                loadAd();
            }
        } catch (Exception e) {
            RingtoneCache.logError(e, "requestAdmobInterstitialAd ");
            interstitialAd = null;
        }
    }

    private void loadAd() {
        try {
            // A unit id from settings wins; an empty one falls back to the string resource.
            String interstitialUnitId = AppSettings.getInstance().getStringOrEmpty("inter_unit_id");
            if (TextUtils.isEmpty(interstitialUnitId)) {
                interstitialUnitId = activity.getString(R.string.inter_unit_id);
            }
            // While this is true, AdHelper.retryInterLoad will not start another load; both load
            // callbacks clear it.
            AdHelper.interLoading = true;
            AdManagerInterstitialAd.load(activity, interstitialUnitId,
                    AdHelper.createAdRequest(),
                    new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                            super.onAdLoaded(ad);
                            RingtoneCache.logDebug("Interstitial onAdLoaded ");
                            AdHelper.interLoading = false;
                            // A rewarded retry follows the interstitial load, because refreshRewarded
                            // needs a ready interstitial.
                            AdHelper.retryRewardedLoad();
                            interstitialAd = ad;
                            // Revenue arrives in micros: 1,250,000 micros becomes 1.25 in the
                            // reported currency.
                            interstitialAd.setOnPaidEventListener(adValue -> {
                                // Amount conversion from micros to dollar
                                double revenue = (double) adValue.getValueMicros() / 1_000_000;
                                // Send the revenue report to Adjust.
                                String adjustSdkSource = "admob_sdk";
                                AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue(adjustSdkSource);
                                adjustAdRevenue.setRevenue(revenue, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adjustAdRevenue);
                            });
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    RingtoneCache.logDebug("onAdDismissedFullScreenContent");
                                    // A dismissal closes the ring detail and clears the app's
                                    // ad-showing flag that tryShowAd set.
                                    sendCloseBroadcast();
                                    MainApplication.getInstance().setShowRewardOrInterAd(false);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    // Show failed
                                    Analytics.getInstance().logEvent("e_inter_load_success_show_fail");
                                    AppMetrics.getInstance().logAds("inter", "loadsuccessshowfail", adError.getCode());
                                    // The ad that failed is dropped and the ring detail closes, as
                                    // after a dismissed ad.
                                    interstitialAd = null;
                                    MainApplication.getInstance().setShowRewardOrInterAd(false);
                                    sendCloseBroadcast();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    Analytics.getInstance().logEvent("e1_inter_showed");
                                    // Log impression to session
                                    AppMetrics.getInstance().logAds("inter", "success", 9999);
                                    // Order: start the cooldown, reset the retry budget so later
                                    // load failures get both retries again, drop the shown ad,
                                    // then requestAd loads the next one because the field is now
                                    // null.
                                    startCooldown();
                                    AdHelper.interRetryCount = 0;
                                    interstitialAd = null;
                                    requestAd();
                                }
                            });
                            interstitialLoaded = true;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            RingtoneCache.logDebug("Interstitial onAdFailedToLoad");
                            AppMetrics.getInstance().logAds("inter", "loadfail", loadAdError.getCode());
                            AdHelper.interLoading = false;
                            // AdHelper retries through handleLoadFailure while interRetryCount is
                            // below 2, and after that falls back to a rewarded retry.
                            AdHelper.retryInterstitial();
                        }
                    });

        } catch (Exception e) {
            RingtoneCache.logError(e, "error: ");
        }
    }

    /**
     * True means a show was started or the fail listener took over, which needs the full-data
     * setting and a listener; false otherwise. checkAndShow stores the result in
     * interstitialLoaded.
     */
    private boolean tryShowAd() {
        if (isAdReady()) {
            try {
                // The app flag is raised before show and lowered again if show throws.
                MainApplication.getInstance().setShowRewardOrInterAd(true);
                interstitialAd.show(activity);
                return true;
            } catch (Exception e) {
                interstitialAd = null;
                MainApplication.getInstance().setShowRewardOrInterAd(false);
                if (AppSettings.getInstance().getFullData() && showFailListener != null) {
                    showFailListener.onInterAdShowFailed();
                    return true;
                }
            }
        } else {
            // Show failed
            Analytics.getInstance().logEvent("e1_inter_fail_to_show");
            AppMetrics.getInstance().logAds("inter", "fail", 9999);
            if (AppSettings.getInstance().getFullData() && showFailListener != null) {
                showFailListener.onInterAdShowFailed();
                return true;
            }
        }
        return false;
    }

    // Method to set the listener from outside
    public void setShowFailListener(AdCallbackListener listener) {
        this.showFailListener = listener;
    }

    /**
     * Ticks every 500 ms for 3000 ms. The first tick arrives after startShowFlow returns, because
     * both run on the main looper, so a successful checkAndShow is seen and the timer cancels
     * before onFinish can close the detail.
     */
    private class ShowTimeoutTimer extends CountDownTimer {
        public ShowTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (interstitialLoaded) {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // No successful show within 3 s, so the ring detail is closed.
            sendCloseBroadcast();
        }
    }

    private void sendCloseBroadcast() {
        try {
            // Close current ring detail
            MainApplication.getInstance().sendBroadcastCloseDetail();
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Runs on the main thread, posted by tryShowInterstitial.
     */
    private void startShowFlow() {
        try {
            // Pause player
            RingtonePlayer.getInstance().pause();
            // A load from an earlier preload must not stop this flow's timeout.
            interstitialLoaded = false;
            // Set timeout to close current activity
            new ShowTimeoutTimer(3000, 500).start();
            // Show interstitial ad for session
            if (AppSettings.getInstance().updateAdsRandomFlag()) {
                checkAndShow();
            }
        } catch (Exception e) {
            RingtoneCache.logError(e, "error: ");
        }
    }

    private synchronized void checkAndShow() {
        interstitialLoaded = tryShowAd();
        if (!interstitialLoaded) {
            // With the admob_validate style a failed show keeps the detail open here, but the 3 s
            // timeout still closes it because interstitialLoaded is false.
            if (!admobValidate) {
                sendCloseBroadcast();
            }
        }
    }

    private class CooldownTimer extends CountDownTimer {
        public CooldownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The flag is raised on construction, before start is called.
            inCooldown = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Nothing to do automatically
        }

        @Override
        public void onFinish() {
            inCooldown = false;
        }
    }

    /**
     * Example with the default of 60 s: the total is 60,000 ms and ticks come every 6,000 ms, a
     * tenth of the total. A value of 0 or below starts no new timer.
     */
    public void startCooldown() {
        long waitTimeSeconds = AppSettings.getInstance().getLong("waitingShowNextInter", 60L);
        long waitTimeForTesting = waitTimeSeconds * 1000;
        long tickIntervalForTesting = waitTimeSeconds * 100;
        if (waitTimeSeconds > 0) {
            // A cooldown still running is replaced, so its finish cannot end the new one early.
            if (cooldownTimer != null) {
                cooldownTimer.cancel();
            }
            cooldownTimer = new CooldownTimer(waitTimeForTesting, tickIntervalForTesting);
            cooldownTimer.start();
        }
    }

    /**
     * Created lazily on the main looper; reset nulls it and the next call builds a new one.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Reached from AdHelper.retryInterLoad. It refreshes admobValidate, then loads only if no ad
     * is held.
     */
    public void handleLoadFailure() {
        admobValidate = "admob_validate".equalsIgnoreCase(AppSettings.getInstance().getAdsStyle());
        requestAd();
    }

    /**
     * Ready just means an ad reference is held; no age check is made.
     */
    public boolean isAdReady() {
        return interstitialAd != null;
    }

    // Method to reset and release resources
    public void reset() {
        // Clearing instance makes the next getInstance build a new manager around whatever
        // activity it is given.
        interstitialAd = null;
        mainHandler = null;
        activity = null;
        instance = null;
    }

    // Try to show the interstitial ad, passing the ignoreCooldown flag to bypass cooldown if necessary
    public synchronized boolean tryShowInterstitial(boolean ignoreCooldown) {
        // Clearing the flag outlasts this call: later requests also skip the cooldown until
        // startCooldown runs again.
        if (ignoreCooldown) {
            inCooldown = false;
        }
        // Any failed gate closes the detail and returns false. A true result only means the show
        // flow was posted, not that an ad appeared.
        if (inCooldown || !AppSettings.getInstance().getInterstitialEnabled() || !NetworkUtils.isNetworkAvailable(activity)) {
            sendCloseBroadcast();
            return false;
        } else {
            getMainHandler().post(this::startShowFlow);
            return true;
        }
    }
}
