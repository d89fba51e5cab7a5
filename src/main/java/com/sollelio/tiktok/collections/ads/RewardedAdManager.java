/*
 * Holds at most one loaded rewarded ad and passes its events on to registered listeners. loadAd
 * requests an ad with the app's unit id; on success it stores the ad and calls onRewardedAdLoaded,
 * and on failure it goes through notifyAdLoadFailed. showAd displays the stored ad and sets
 * rewardEarned to false, which the reward callback then turns true. On dismissal it drops the ad
 * and starts the next load, so another showAd returns false until that load succeeds.
 */
package com.sollelio.tiktok.collections.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.core.RingtoneCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads and shows the rewarded ad a download can be unlocked with, and tells its listeners.
 */
public class RewardedAdManager {
    private final Context context;
    private final List<RewardedAdListener> listeners = new ArrayList<>();
    private RewardedAd rewardedAd;
    /** Null until a shown ad ends; then whether its reward was earned. */
    private Boolean rewardEarned;

    public RewardedAdManager(Context context) {
        // Keeps the application context so the manager can outlive the activity that created it
        // without holding on to that activity.
        this.context = context.getApplicationContext();
    }

    public void addListener(RewardedAdListener listener) {
        // Registering the same listener twice is ignored, so each event reaches a listener once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isAdLoaded() {
        return rewardedAd != null;
    }

    public Boolean getRewardEarned() {
        return rewardEarned;
    }

    public void loadAd() {
        RewardedAd.load(context, context.getString(R.string.rewarded_unit_id), AdHelper.createAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                // Iterates over a copy so a listener may add listeners or call clearAd from inside
                // its callback without a ConcurrentModificationException.
                for (RewardedAdListener listener : new ArrayList<>(listeners)) {
                    listener.onRewardedAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                RingtoneCache.logDebug("rewarded load failed: " + error.getMessage());
                notifyAdLoadFailed();
            }
        });
    }

    public void notifyAdLoadFailed() {
        // Cleared before notifying, so isAdLoaded already returns false inside the listeners'
        // callbacks.
        rewardedAd = null;
        for (RewardedAdListener listener : new ArrayList<>(listeners)) {
            listener.onRewardedAdLoadFailed();
        }
    }

    public void clearAd() {
        // Drops the ad and every listener; listeners must be added again to hear of later loads.
        rewardedAd = null;
        listeners.clear();
    }

    /** Shows the loaded ad; false when there is none. */
    public boolean showAd(Activity activity) {
        if (rewardedAd == null) {
            return false;
        }
        // Reset before showing, so getRewardEarned reports false for this ad until the reward
        // callback sets it true.
        rewardEarned = false;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A shown ad is not reused: once dismissed it is cleared and a fresh load begins
                // at once, and its outcome reaches the listeners like any other load.
                rewardedAd = null;
                loadAd();
            }
        });
        rewardedAd.show(activity, item -> {
            rewardEarned = true;
            for (RewardedAdListener listener : new ArrayList<>(listeners)) {
                listener.onUserEarnedReward(item);
            }
        });
        return true;
    }
}
