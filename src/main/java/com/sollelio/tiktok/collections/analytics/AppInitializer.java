package com.sollelio.tiktok.collections.analytics;

import com.sollelio.tiktok.collections.MainApplication;

import metrics.sender.NtpClock;

/**
 * Starts what the app's metrics rely on: the network clock that stamps them.
 */
public final class AppInitializer {
    public static void init() {
        // Called for its side effect. The returned instance is not kept.
        NtpClock.getInstance(MainApplication.getInstance());
    }
}
