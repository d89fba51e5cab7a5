package com.sollelio.tiktok.collections.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Objects;

/**
 * All state here is static and shared by every ad format: the managers, the retry counters and the
 * delayed rewarded-ad retry.
 */
public class AdHelper {
    
    /**
     * Cleared the first time retryRunnable runs. From then on scheduleRetry posts nothing until
     * this is set true again.
     */
    public static boolean retryEnabled = true;
    /**
     * The limits are: interstitial retries while below 2, rewarded retries while below 3, open-ad
     * retries while below 2.
     */
    public static int interRetryCount = 0;
    public static int rewardedRetryCount = 0;
    public static int openAdRetryCount = 0;
    /**
     * True from the interstitial load call until either load callback runs. retryInterLoad will
     * not start an overlapping load while it is set.
     */
    public static boolean interLoading = false;
    private static Handler retryHandler;
    public static InterstitialAdManager interstitialManager; // Single instance for interstitial
    private static RewardedAdManager rewardedManager; // Single instance for rewarded ads

    /**
     * Runs 10 s after scheduleRetry posts it.
     */
    private static final Runnable retryRunnable = () -> {
      retryEnabled = false;
      refreshRewarded();
    };

    // Create an AdRequest for Google AdMob
    public static AdManagerAdRequest createAdRequest() {
        Bundle extrasBundle = new Bundle();
        // Check if interstitial ads are enabled
        if (!AppSettings.getInstance().getInterstitialEnabled()) {
            extrasBundle.putString("max_ad_content_rating", "PG");
        }
        return new AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle).build();
    }

    // Check if the NativeAd is from Facebook
    public static boolean isFacebookMediated(NativeAd nativeAd) {
        // Returns false when there is no ad or no response info.
        if (nativeAd == null || nativeAd.getResponseInfo() == null) {
            return false;
        }
        String mediatorClassName = nativeAd.getResponseInfo().getMediationAdapterClassName();
        // This is a substring match on the adapter class name.
        return mediatorClassName != null && mediatorClassName.contains("com.google.ads.mediation.facebook");
    }

    //Rewarded ad load handle

    public static void refreshRewarded() {
        // Rewarded ads load only while an interstitial is ready. Otherwise cancelRetry resets the
        // counters and drops the pending runnable.
        if (!isInterReady()) {
            cancelRetry();
            return;
        }
        if (!getRewardedManager().isAdLoaded()) {
            // A fresh load resets the count, giving retryRewardedLoad its full 3 attempts.
            rewardedRetryCount = 0;
            getRewardedManager().loadAd();
        }
    }

    // Method to calculate adaptive banner size
    public static AdSize getAdaptiveBannerSize(AppCompatActivity mActivity, View view) {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float viewWidthPx = view.getWidth();
        // A view that has not been laid out yet reports width 0.
        if (viewWidthPx == 0) {
            // If view width is not available, use the display width
            viewWidthPx = outMetrics.widthPixels;
        }
        // Convert view width from pixels to dp
        int adWidthDp = (int) (viewWidthPx / density);
        // Get the adaptive banner size
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidthDp);

    }

    //Open Ad
    public static AppOpenAdManager getOpenAdManager() {
        // Every call counts as an open-ad attempt, so callers use up the retry budget in
        // retryOpenAd.
        openAdRetryCount ++;
        return AppOpenAdManager.getInstance();
    }

    public static void retryRewardedLoad() {
        // At most 3 extra loads, counted from the last reset.
        if (rewardedRetryCount < 3) {
            if (!getRewardedManager().isAdLoaded()) {
                rewardedRetryCount++;
                getRewardedManager().loadAd();
            }
        }
    }

    /**
     * Created lazily with the application context.
     */
    public static RewardedAdManager getRewardedManager() {
        if (rewardedManager == null) {
            rewardedManager = new RewardedAdManager(MainApplication.getInstance());
        }
        return rewardedManager;
    }

    public static void retryInterLoad() {
        // At most 2 retries, and never while a load is already in flight.
        if (interstitialManager != null && interRetryCount < 2 && !interLoading) {
            interRetryCount++;
            interstitialManager.handleLoadFailure(); // Retry interstitial load
        }
    }

    public static boolean isInterReady() {
        return interstitialManager != null && interstitialManager.isAdReady();
    }

    /**
     * Only the first caller's activity is used; later activities are ignored.
     */
    public static InterstitialAdManager getInterstitialManager(Activity activity) {
        if (interstitialManager == null) {
            interstitialManager = InterstitialAdManager.getInstance(activity);
        }
        return interstitialManager;
    }

    /**
     * After 2 interstitial retries, falls back to retrying the rewarded ad.
     */
    public static void retryInterstitial() {
        if (interRetryCount < 2) {
            retryInterLoad();
        } else {
            retryRewardedLoad();
        }
    }

    /**
     * For example, from 0 this fetches twice, with the count going to 1 and then 2, and then only
     * schedules.
     */
    public static void retryOpenAd() {
        if (openAdRetryCount < 2) {
            openAdRetryCount ++;
            AppOpenAdManager.getInstance().fetchAd();
        } else {
            scheduleRetry();
        }
    }

    /**
     * After 3 rewarded retries, reports the failure and counts one more open-ad attempt.
     */
    public static void handleRewardedFailure() {
        if (AdHelper.rewardedRetryCount < 3) {
            retryRewardedLoad();
        } else {
            getRewardedManager().notifyAdLoadFailed();
            getOpenAdManager();
        }
    }

    // Populate and display a NativeAd
    public static void displayGoogleAds(NativeAd nativeAd, NativeAdView adView) {
        // Requires a media_view in the layout. A null ad or a missing media view leaves the layout
        // untouched.
        MediaView mediaView = adView.findViewById(R.id.media_view);
        if (nativeAd == null || mediaView == null) {
            return;
        }
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.primary));
        adView.setCallToActionView(adView.findViewById(R.id.cta));
        adView.setIconView(adView.findViewById(R.id.icon));
        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        adView.setStarRatingView(adView.findViewById(R.id.rating_bar));
        adView.setAdvertiserView(adView.findViewById(R.id.advertiser));
        // Each optional asset sets visibility both ways, because an earlier ad in the same view
        // may have hidden it.
        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.GONE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.GONE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView())).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.GONE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called after the asset views are registered, so the SDK can attach to them.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController vc = nativeAd.getMediaContent() == null ? null : nativeAd.getMediaContent().getVideoController();

        // Adjusts the media view height depending on whether this ad has a video asset.
        if (nativeAd.getMediaContent() != null && vc.hasVideoContent()) {
            // The VideoController will call methods on this object when events occur in
            // the video lifecycle.
            mediaView.setMinimumHeight(120);
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    // Publishers should allow native ads to complete video playback before
                    // refreshing or replacing them with another ad in the same UI location.
                    super.onVideoEnd();
                }
            });
        } else {
            // setMinimumHeight takes pixels, not dp.
            mediaView.setMinimumHeight(100);
        }
    }

    public static void scheduleRetry() {
        if (retryEnabled && !isInterReady()) {
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one. A retry still pending is dropped, so only the newest one runs.
            if (retryHandler != null) {
                retryHandler.removeCallbacks(retryRunnable);
            }
            retryHandler = new Handler();
            retryHandler.postDelayed(retryRunnable, 10000); // 10s
        }
    }

    /**
     * Resets the interstitial count, then immediately starts an interstitial retry.
     */
    public static void cancelRetry() {
        interRetryCount = 0;
        if (!getRewardedManager().isAdLoaded()) {
            rewardedRetryCount = 0;
        }
        retryInterLoad();
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    /**
     * Releases the rewarded, interstitial and open-ad managers and removes the pending rewarded retry.
     */
    public static void releaseAds() {
        if (rewardedManager != null) {
            rewardedManager.clearAd();
            rewardedManager = null;
        }
        if (interstitialManager != null) {
            interstitialManager.reset();
            interstitialManager = null;
        }
        removeOpenAd();
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    public static void removeOpenAd() {
        // Goes through getInstance, so a manager is created and registered first if none exists.
        AppOpenAdManager mOpenAdManager = AppOpenAdManager.getInstance();
        mOpenAdManager.removeAppOpenAd();
    }

    public static NativeAdOptions createNativeAdOptions() {
        // Native video starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        return new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
    }

    public static void showOpenAdIfAvailable() {
        AppOpenAdManager.getInstance().showAdIfAvailable();
    }

    /**
     * Returns false when there is no manager. True means the show flow was posted, not that an ad
     * appeared.
     */
    public static boolean showInterstitialIfReady(boolean allowIgnore) {
        if (interstitialManager != null) {
            return interstitialManager.tryShowInterstitial(allowIgnore);
        } else {
            // Handle the case where interstitialManager is not available
            return false;
        }
    }

    public static void attachNativeAd(NativeAd nativeAd, NativeAdView adView, FrameLayout adContainer) {
        // The revenue listener is attached before the ad is bound to the view.
        nativeAd.setOnPaidEventListener(adValue -> {
            // Amount conversion from micros to dollar
            double revenue = (double) adValue.getValueMicros() / 1_000_000;
            // Send the revenue report to Adjust.
            String adjustSdkSource = "admob_sdk";
            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue(adjustSdkSource);
            adjustAdRevenue.setRevenue(revenue, adValue.getCurrencyCode());
            Adjust.trackAdRevenue(adjustAdRevenue);
        });
        AdHelper.displayGoogleAds(nativeAd, adView);
        // Leaves the container holding only this ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    /**
     * A native ad load cycle has ended, shown or given up: the paused retries of the other formats
     * may be scheduled again.
     */
    public static void resetNativeState() {
        retryEnabled = true;
    }

    // Show a rewarded ad
    public static boolean showRewarded(Activity activity) {
        // Returns false when no rewarded manager exists yet.
        if (rewardedManager != null) {
            return rewardedManager.showAd(activity);
        }
        return false;
    }

}
