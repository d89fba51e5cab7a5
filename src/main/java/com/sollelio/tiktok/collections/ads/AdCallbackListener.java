package com.sollelio.tiktok.collections.ads;

/**
 * Listener interface for interstitial ad callbacks, such as handling ad show failures.
 */
public interface AdCallbackListener {
    /**
     * Called when no interstitial can be shown and full-data mode is on. tryShowAd then reports
     * the show as handled.
     */
    void onInterAdShowFailed();
}
