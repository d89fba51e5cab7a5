package com.sollelio.tiktok.collections.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Rewarded-ad callbacks: load success, load failure and an earned reward.
 */
public interface RewardedAdListener {
    /**
     * Called when an ad is successfully loaded.
     */
    void onRewardedAdLoaded();

    /**
     * Called when an ad fails to load.
     */
    void onRewardedAdLoadFailed();

    /**
     * Called when the user earns a reward.
     *
     * @param rewardItem The item representing the reward earned by the user.
     */
    void onUserEarnedReward(@NonNull RewardItem rewardItem);
}
