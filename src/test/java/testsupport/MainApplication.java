package testsupport;

import android.provider.Settings;

/**
 * MainApplication as a device starts it (under the same simple name, which the app sends in its
 * broadcasts): with an ANDROID_ID (Robolectric's settings start without one), WorkManager initialised (the host's startup provider does that on a device) and the
 * server setting "ringtones.server" pointing at the stand-in server when a test sets one.
 */
public class MainApplication extends com.sollelio.tiktok.collections.MainApplication {
    /**
     * Set by StandInServer before the app is created; null removes the property, so no test
     * inherits the last one's server.
     */
    public static String server;

    @Override
    public void onCreate() {
        // The last test's background loads would otherwise finish into this test's app (its server
        // config, its caches): a new process starts with none running.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long start = System.currentTimeMillis();
        // Waits at most 15 s for the shared AsyncTask pool to drain; after that the test goes on
        // regardless.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() - start < 15000) {
            android.os.SystemClock.sleep(20);
        }
        if (server == null) System.clearProperty("ringtones.server");
        else System.setProperty("ringtones.server", server);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Work.init(this);
        // A new process starts with empty caches; the test JVM keeps them from the last test.
        com.sollelio.tiktok.collections.api.RingtoneRepository.resetCaches();
        com.sollelio.tiktok.collections.core.RingtoneCache.clearCaches();
        com.sollelio.tiktok.collections.core.RingtoneCache.remoteVersionCode = 0;
        com.sollelio.tiktok.collections.core.RingtoneCache.updateDialogShown = false;
        com.sollelio.tiktok.collections.core.NetworkUtils.toastCount = 0;
        // The origin storage poller, with the storage it found, ends with its process.
        com.sollelio.tiktok.collections.service.OriginStorageManager.getInstance().stop();
        try {
            // A failed reset fails the app's start, and so the test, rather than leaving the last
            // test's billing state.
            com.tp.inappbilling.BillingTestApp.resetBillingModule();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Last, so the app's own startup sees the reset caches, property, ID and work database.
        super.onCreate();
    }
}
