/*
 * Keeps at most one app-open ad in memory and shows it over the most recently resumed
 * BaseActivity. The singleton registers itself for activity callbacks and for process lifecycle
 * events, so each process ON_START calls fetchAd, which loads only when no unexpired ad is held.
 * Load results arrive in onAdLoaded and onAdFailedToLoad on this same object and feed AdHelper's
 * open-ad retry count and its delayed rewarded retry. The full-screen callback drops the held ad
 * once it has shown or failed, and fetches the next one after a show; removeAppOpenAd detaches the
 * manager and clears the singleton.
 */
package com.sollelio.tiktok.collections.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.sollelio.tiktok.collections.BaseActivity;
import com.sollelio.tiktok.collections.BaseAdsActivity;
import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.StartActivity;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenAdManager extends AppOpenAd.AppOpenAdLoadCallback implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    
    private String adUnitId;
    /**
     * volatile lets the double-checked locking in getInstance hand out only a fully constructed
     * manager to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AppOpenAdManager instance;
    private int orientation;
    private AppOpenAd ad;
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms; initAppOpenAd copies it into adExpiryDuration.
     */
    public static final long MAX_AD_EXPIRY_DURATION = 4 * 60 * 60 * 1000L;  // 4 hours in milliseconds
    private long adExpiryDuration;
    private boolean isShowingAd = false;
    /**
     * Target activity for ad.show and for the dismiss handling; onActivityDestroyed sets it back
     * to null.
     */
    private Activity mostCurrentActivity;
    /**
     * Set in onAdLoaded; isAdExpired measures an ad's age from this value.
     */
    private long lastAdFetchTime = 0; // Initialize to 0
    

    /**
     * Double-checked locking, so the constructor's registrations run once per instance; after
     * removeAppOpenAd clears the field, the next call builds and registers a fresh manager.
     */
    public static AppOpenAdManager getInstance() {
        if (instance == null) {
            synchronized (AppOpenAdManager.class) {
                if (instance == null) {
                    instance = new AppOpenAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Needs MainApplication to exist already. Under androidx lifecycle a newly added observer is
     * brought up to the current state, so if the process is already started,
     * onApplicationBecameActive runs during construction and starts a fetch.
     */
    private AppOpenAdManager() {
        initAppOpenAd(MainApplication.getInstance());
        MainApplication.getInstance().registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void initAppOpenAd(Context context) {
        adUnitId = context.getString(R.string.openad_unit_id);
        orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        adExpiryDuration = MAX_AD_EXPIRY_DURATION;
    }

    // Check if the ad avail is expired
    private boolean isAdExpired() {
        // Example: an ad fetched at 1,000,000 ms expires once the clock passes 15,400,000 ms,
        // since the difference then exceeds 14,400,000.
        if (System.currentTimeMillis() - lastAdFetchTime > adExpiryDuration) {
            return true;
        }
        return false;
    }

    public void fetchAd() {
        if (isAdAvailable()) {
            return;  // Ad is already available, no need to fetch a new one
        }
        // Pass this as the callback parameter to handle the listener events
        AppOpenAd.load(MainApplication.getInstance(), adUnitId, AdHelper.createAdRequest(), orientation, this);
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only BaseActivity subclasses become the show target; other resumed activities leave the
        // previous target in place.
        if (activity instanceof BaseActivity) {
            mostCurrentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared only when the tracked activity itself is destroyed, so destroying some other
        // activity keeps the current target.
        if (activity == mostCurrentActivity) {
            mostCurrentActivity = null;
        }
    }

    /**
     * AppOpenAd.LoadCallback method.
     */
    @Override
    public void onAdLoaded(@NonNull AppOpenAd ad) {
        super.onAdLoaded(ad);
        RingtoneCache.logDebug("AppOpenAd loaded");
        // Starts this ad's expiry window.
        lastAdFetchTime = System.currentTimeMillis();
        this.ad = ad;  // Set the loaded ad to the singleton instance
        this.ad.setFullScreenContentCallback(fullCallBack);
        // Revenue arrives in micros: 1,250,000 micros becomes 1.25 in the reported currency.
        this.ad.setOnPaidEventListener(adValue -> {
            // Amount conversion from micros to dollar
            double revenue = (double) adValue.getValueMicros() / 1_000_000;

            // Send the revenue report to Adjust.
            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
            adjustAdRevenue.setRevenue(revenue, adValue.getCurrencyCode());
            Adjust.trackAdRevenue(adjustAdRevenue);
        });
        // AdHelper posts the delayed rewarded refresh only while retries are enabled and no
        // interstitial is ready.
        AdHelper.scheduleRetry();
    }

    public boolean getIsShowingAd() {
        return isShowingAd;
    }

    public void setShowingAd(boolean isShowingAd) {
        this.isShowingAd = isShowingAd;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
        // Called when an app open ad has failed to load.
        super.onAdFailedToLoad(error);
        RingtoneCache.logDebug("AppOpenAd Failed to load : " + error.getMessage());
        AppMetrics.getInstance().logAds("openad", "loadfail", error.getCode());
        // AdHelper fetches again while openAdRetryCount is below 2, otherwise it hands over to its
        // delayed rewarded retry.
        AdHelper.retryOpenAd();
    }

    // Removes the AppOpenAd instance when needed.
    public void removeAppOpenAd() {
        // Dropping the singleton reference makes the next getInstance build a new manager; this one
        // stops listening, so only the new one fetches.
        MainApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        // Clears the singleton, the held ad and the showing flag on this detached instance.
        instance = null;
        ad = null;
        isShowingAd = false;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // Set in onAdShowedFullScreenContent and cleared on dismiss, so a second show request
        // during display returns here.
        if (isShowingAd) {
            RingtoneCache.logDebug("Can't show the ad: Already showing the ad");
            return;
        }

        if (!isAdAvailable()) {
            RingtoneCache.logDebug("Can't show the ad: Ad not available");
            Analytics.getInstance().logEvent("e1_open_ad_fail_to_show");
            AppMetrics.getInstance().logAds("openad", "fail", 9999);
            // Setting the count to 1 lets one failed load trigger one more fetch: AdHelper sees 1
            // < 2, raises it to 2, then schedules its rewarded retry on the next failure.
            AdHelper.openAdRetryCount = 1;
            fetchAd();
            return;
        }
        ad.show(mostCurrentActivity);
    }

    public boolean isAdAvailable() {
        return ad != null && !isAdExpired();
    }

    /**
     * Attached to every ad in onAdLoaded, so all its handlers work on whatever this manager
     * currently holds.
     */
    private final FullScreenContentCallback fullCallBack = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            isShowingAd = false; // Set the isShowingAd flag to false

            if (mostCurrentActivity != null) {
                RingtoneCache.sendAdsStateBroadcast(mostCurrentActivity, false);
                // Posting to the main looper makes showAdsOnActivity run on the UI thread, 500 ms
                // after the dismiss, and re-reads mostCurrentActivity at that moment.
                new Handler(Looper.getMainLooper()).postDelayed(this::showAdsOnActivity, 500L);
                // Attempt to call the callFinish method
                if (mostCurrentActivity instanceof StartActivity) {
                    ((StartActivity) mostCurrentActivity).callFinish();
                }
            }
        }

        private void showAdsOnActivity() {
            // Check if the mostCurrentActivity is an instance of BaseAdsActivity
            try {
                if (mostCurrentActivity != null && mostCurrentActivity instanceof BaseAdsActivity) {
                    ((BaseAdsActivity) mostCurrentActivity).showAds();
                }
            } catch (ClassCastException e) {
                RingtoneCache.logError(e);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            RingtoneCache.logDebug(">>>>>> OpenAd onAdFailedToShowFullScreenContent " + adError.getMessage());
            // Show failed
            Analytics.getInstance().logEvent("e1_open_ad_load_success_show_fail");
            AppMetrics.getInstance().logAds("openad", "loadsuccessshowfail", adError.getCode());
            // The ad that failed is dropped, so the next show fetches a new one.
            ad = null;
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            Analytics.getInstance().logEvent("e1_open_ad_showed");
            // Log impression to session
            AppMetrics.getInstance().logAds("openad", "success", 9999);
            isShowingAd = true;
            if (mostCurrentActivity instanceof BaseAdsActivity) {
                ((BaseAdsActivity) mostCurrentActivity).hideAds();
            }
            // Uses the application context for the broadcast, so it goes out even while
            // mostCurrentActivity is null.
            RingtoneCache.sendAdsStateBroadcast(MainApplication.getInstance(), true);
            RingtoneCache.logDebug(">>>>>> onAdShowedFullScreenContent");
            // The shown ad is dropped first, so isAdAvailable is false and fetchAd actually loads
            // the next one.
            ad = null;
            fetchAd();
        }
    };

    /**
     * Process lifecycle ON_START fires when the app comes to the foreground, which triggers a
     * prefetch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onApplicationBecameActive() {
        fetchAd();
    }

}
