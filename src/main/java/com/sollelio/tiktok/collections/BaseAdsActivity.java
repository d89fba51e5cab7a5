/*
 * Shows a banner ad at the bottom of activities that extend this class, and removes it once the
 * user is ad-free. onResume calls onAds, which finds the ad views, checks the network and a random
 * flag in AppSettings, then loads the banner through initAdViewAdmob. That method uses an adaptive
 * banner built in code when AppSettings enables it and the container exists, and otherwise uses
 * the ad_view inside layout_admob. A purchase update from BillingManager, or onDestroy, tears the
 * banner down through offAds. The flags isHiddenAd and isBannerShowed stop later resumes from
 * loading the banner again.
 */
package com.sollelio.tiktok.collections;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.sollelio.tiktok.collections.ads.AdHelper;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.core.NetworkUtils;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.tp.inappbilling.billing.BillingManager;

public abstract class BaseAdsActivity extends BaseActivity {

    /**
     * Holds either the ad_view from layout_admob or an adaptive view built in code; onPause,
     * onResume and offAds act on whichever one is current.
     */
    private AdManagerAdView mAdView = null;
    private View mLayoutAdmob = null;
    private View mLayoutAds = null;
    /**
     * Set by either onAdLoaded callback; once true, onAds returns early, so a resume does not
     * start another load.
     */
    private boolean isBannerShowed;
    private boolean isAdmobListenerAdded = false;
    /**
     * Set by hideAds and cleared only by showAds; while true, onAds loads nothing.
     */
    private boolean isHiddenAd;

    private ViewGroup mLayoutContain;

    private ViewGroup adaptiveContainer;
    private boolean adaptiveBannerLoaded;

    /**
     * Expects initAds to have run first, since every view it touches comes from those lookups.
     * With the adaptive path, the load is posted to a later main-thread message, so the container
     * is already visible when its size is read.
     */
    private void initAdViewAdmob() {
        if (mLayoutContain != null) {
            mLayoutContain.setVisibility(View.GONE);
        }

        // In the "admob_validate" style, a failed load hides the ads and logs a failure event
        // instead of calling showNextBanner.
        isAdmobValidate = "admob_validate".equals(AppSettings.getInstance().getAdsStyle());

        if (isSupportAdaptive && adaptiveContainer != null) {
            adaptiveContainer.setVisibility(View.VISIBLE);
            adaptiveContainer.post(this::loadAdaptiveBannerLater);
        } else if (mLayoutAdmob != null) {
            mAdView = mLayoutAdmob.findViewById(R.id.ad_view);
            mLayoutAdmob.setVisibility(View.VISIBLE);
            // The listener is attached once per ad view; offAds clears this flag, so the next load
            // attaches it again.
            if (!isAdmobListenerAdded) {
                isAdmobListenerAdded = true;
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        RingtoneCache.logDebug("initAdViewAdmob onAdFailedToLoad " + error.getMessage());
                        AppMetrics.getInstance().logAds("banner", "fail", error.getCode());

                        if (!isAdmobValidate) {
                            showNextBanner();
                        } else {
                            hideAds();
                            Analytics.getInstance().logEvent("e1_banner_fail_to_show");
                            AppMetrics.getInstance().logAds("banner", "fail", 9999);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        RingtoneCache.logDebug("initAdViewAdmob onAdLoaded ");

                        isBannerShowed = true;
                        mLayoutAds.setVisibility(View.VISIBLE);
                        mLayoutAdmob.setVisibility(View.VISIBLE);
                        Analytics.getInstance().logEvent("e1_banner_showed");
                        AppMetrics.getInstance().logAds("banner", "success", 9999);
                        super.onAdLoaded();
                    }
                });
            }

            mAdView.setOnPaidEventListener(adValue -> {
                final AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                // The SDK reports revenue in micros, so 2,500 micros becomes 0.0025 in the given
                // currency.
                adRevenue.setRevenue(adValue.getValueMicros() / 1e6, adValue.getCurrencyCode());
                Adjust.trackAdRevenue(adRevenue);
            });

            mAdView.loadAd(AdHelper.createAdRequest());
        }
    }

    protected String getAdaptiveBannerAdId() {
        return getString(R.string.default_banner_ad_unit_id);
    }

    /**
     * Builds a fresh view on each call, puts it in adaptiveContainer and loads it; any exception
     * is logged rather than thrown.
     */
    private void loadAdaptiveBanner() {
        try {
            // A view from an earlier load is let go before the new one replaces it.
            if (mAdView != null) {
                mAdView.destroy();
            }
            mAdView = new AdManagerAdView(this);
            mAdView.setAdUnitId(getAdaptiveBannerAdId());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    RingtoneCache.logDebug("loadAdaptiveBanner onAdFailedToLoad " + error.getMessage());
                    AppMetrics.getInstance().logAds("banner", "fail", error.getCode());
                    // After one success, a later failed refresh leaves the container showing;
                    // adaptiveBannerLoaded is never reset.
                    if (!adaptiveBannerLoaded) {
                        adaptiveContainer.setVisibility(View.GONE);
                        if (!isAdmobValidate) {
                            showNextBanner();
                        } else {
                            hideAds();
                            Analytics.getInstance().logEvent("e1_banner_fail_to_show");
                            AppMetrics.getInstance().logAds("banner", "fail", 9999);
                        }
                    }
                }

                @Override
                public void onAdLoaded() {
                    RingtoneCache.logDebug("loadAdaptiveBanner onAdLoaded ");

                    isBannerShowed = true;
                    adaptiveBannerLoaded = true;
                    Analytics.getInstance().logEvent("e1_banner_showed");
                    AppMetrics.getInstance().logAds("banner", "success", 9999);
                    super.onAdLoaded();
                }
            });

            if (mLayoutAds != null) mLayoutAds.setVisibility(View.VISIBLE);

            if (adaptiveContainer != null) {
                adaptiveContainer.setVisibility(View.VISIBLE);
                adaptiveContainer.removeAllViews();
                adaptiveContainer.addView(mAdView);
                // The size is set after the view is attached, because AdHelper measures the
                // container to pick the width.
                mAdView.setAdSize(AdHelper.getAdaptiveBannerSize(this, adaptiveContainer));
            }

            mAdView.setOnPaidEventListener(adValue -> {
                final AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                adRevenue.setRevenue(adValue.getValueMicros() / 1e6, adValue.getCurrencyCode());
                Adjust.trackAdRevenue(adRevenue);
            });

            mAdView.loadAd(AdHelper.createAdRequest());
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    private boolean isAdmobValidate;

    /**
     * onAds sets isInitAdmob before its first load, so from a failure callback this hides the ads
     * rather than retrying.
     */
    private void showNextBanner() {
        if (!isInitAdmob) {
            initAdViewAdmob();
        } else {
            hideAds();
        }
    }

    private boolean isSupportAdaptive;

    private boolean isInitAdmob;

    private void loadAdaptiveBannerLater() {
        loadAdaptiveBanner();
    }

    /**
     * Only looks up views and reads settings, and loads nothing; onAds calls it lazily when
     * mLayoutAds is still null.
     */
    protected void initAds() {
        mLayoutAds = findViewById(R.id.layout_mopub);
        mLayoutAdmob = findViewById(R.id.layout_admob);
        mLayoutContain = findViewById(R.id.layout_contain_ads);
        adaptiveContainer = findViewById(R.id.layout_ads);
        isSupportAdaptive = AppSettings.getInstance().getAdaptiveBannerEnabled();
    }

    /**
     * Destroys the current ad view and hides the layout, which also sets isHiddenAd, so onAds
     * stays idle until showAds.
     */
    public void offAds() {
        isAdmobListenerAdded = false;
        if (mAdView != null) {
            mAdView.removeAllViews();
            mAdView.destroy();
        }
        hideAds();
    }

    public void hideAds() {
        isHiddenAd = true;
        if (mLayoutAds != null && mLayoutAds.getVisibility() != View.GONE) {
            mLayoutAds.setVisibility(View.GONE);
        }
    }

    public void showAds() {
        isHiddenAd = false;
        // Shows the layout only while a network is reachable, so no empty banner space appears
        // offline.
        if (mLayoutAds != null && NetworkUtils.isNetworkAvailable(this) && mLayoutAds.getVisibility() != View.VISIBLE) {
            mLayoutAds.setVisibility(View.VISIBLE);
        }
    }

    public void onAds() {
        if (AppSettings.getInstance().getRemoveAds()) {
            // Looks up the ad layout directly because mLayoutAds may still be null before initAds
            // has run.
            findViewById(R.id.layout_mopub).setVisibility(View.GONE);
            offAds();
            return;
        }

        // Returns early once the banner was hidden or has already loaded, so each resume does not
        // reload it.
        if (isHiddenAd || isBannerShowed) return;

        if (mLayoutAds == null) {
            initAds();
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // When this flag is false, the slot is hidden for this activity instead of loading a
            // banner.
            if (AppSettings.getInstance().updateAdsRandomFlag()) {
                // Load admob
                isInitAdmob = true;
                initAdViewAdmob();
            } else {
                hideAds();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tied to this activity's lifecycle, so purchase updates stop arriving after it is
        // destroyed.
        BillingManager.getInstance().getSubscriptionLoadedLiveDataPublic().observe(this, this::onAdFreeChanged);
    }

    // Stores the purchase state and removes ads once the user owns the ad-free product
    private void onAdFreeChanged(Boolean isAdFree) {
        AppSettings.getInstance().setRemoveAds(isAdFree);
        if (isAdFree) {
            offAds();
        }
    }

    @Override
    public void onDestroy() {
        offAds();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the ad view before the activity pauses, and onResume resumes it after
        // super.onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        onAds();
    }
}
