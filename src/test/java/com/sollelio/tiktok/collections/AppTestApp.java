package com.sollelio.tiktok.collections;

import android.provider.Settings;

import testsupport.Work;

/**
 * MainApplication as a device starts it: with an ANDROID_ID (Robolectric's settings start without
 * one), WorkManager initialised (the host's startup provider does that on a device) and the
 * server setting "ringtones.server" pointing at the stand-in server when a test sets one.
 */
public class AppTestApp extends MainApplication {
    public static String server;

    @Override
    public void onCreate() {
        if (server == null) System.clearProperty("ringtones.server");
        else System.setProperty("ringtones.server", server);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Work.init(this);
        // A new process starts with empty caches; the test JVM keeps them from the last test.
        com.sollelio.tiktok.collections.api.RingtoneRepository.resetCaches();
        com.sollelio.tiktok.collections.o0.RingtoneCache.clearCaches();
        super.onCreate();
    }
}
