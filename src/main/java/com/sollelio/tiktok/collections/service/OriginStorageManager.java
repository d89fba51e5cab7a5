/*
 * Singleton that fetches storage settings from RingtoneRepository on a background HandlerThread
 * and copies the non-empty values into ServerConfig. restart() clears the state, posts an
 * immediate fetch and polls every "storageInterval" seconds. Polling ends once a primary storage
 * origin has been set, or when stop() is called. stop() with no fetch in progress quits the thread
 * and drops the singleton, so the next getInstance builds a fresh one.
 */
package com.sollelio.tiktok.collections.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.model.OriginStorage;
import com.sollelio.tiktok.collections.settings.AppSettings;

public class OriginStorageManager {

    /**
     * fetchState takes this value after any fetch attempt, whether or not it succeeded.
     */
    private final static int GOT_STORAGE = 1;
    private static OriginStorageManager instance;

    private Handler handler;
    private HandlerThread workerThread;

    /**
     * 0 means no fetch has been tried since the last restart, which triggers an immediate fetch.
     */
    private int fetchState = 0;

    /**
     * Starts true, so fetchOriginStorage does nothing until resume or restart is called.
     */
    private boolean paused = true;
    private boolean stopped = true;
    private boolean storageOriginSet = false;
    private boolean fetching = false;
    private OriginStorageManager() {
        fetchState = 0;
        workerThread = new HandlerThread("GetOriginStorageManager", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
    }

    /**
     * Created lazily on the worker's looper, so every fetch runnable runs there one at a time.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(workerThread.getLooper());
        }
        return handler;
    }

    public static OriginStorageManager getInstance() {
        if (instance == null) {
            synchronized (OriginStorageManager.class) {
                instance = new OriginStorageManager();
            }
        }

        return instance;
    }

    /**
     * Each delayed run schedules the next one: the default of 60 gives one fetch every 60,000 ms,
     * and it stops once stopped or an origin is set.
     */
    private void scheduleFetch() {
        if (storageOriginSet) return;

        long period = AppSettings.getInstance().getInt("storageInterval", 60) * 1000L;

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (workerThread == null || stopped)
                        return;

                    if (storageOriginSet) return;

                    // A fetch still in progress is not started again; the next tick tries again.
                    if (!fetching) fetchOriginStorage();

                    scheduleFetch();
                } catch (Exception e) {
                    RingtoneCache.logError(e);
                }
            }
        }, period);

        // An extra immediate fetch, so the first data arrives without waiting a whole period.
        if (fetchState == 0) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    fetchOriginStorage();
                }
            });
        }
    }

    /**
     * Teardown happens only when stopped and no fetch is running. Otherwise the fetch's own call
     * here finishes it.
     */
    private void releaseIfIdle() {
        if (stopped && !fetching) {
            if (workerThread != null) {
                workerThread.quit();
                handler = null;
                workerThread = null;
            }

            instance = null;
        }
    }

    public void stop() {
        stopped = true;
        pause();
        releaseIfIdle();
    }

    public void pause() {
        paused = true;
    }

    /**
     * An origin value sets storageOriginSet, which ends polling. The flags are reset even after an
     * exception, so a stop() made during the fetch can complete the teardown at the end.
     */
    public void fetchOriginStorage() {
        try {
            if (!paused) {
                fetching = true;

                OriginStorage data = RingtoneRepository.getOriginStorage();

                if (data != null) {
                    ServerConfig serverConfig = ServerConfig.getInstance();

                    if (!TextUtils.isEmpty(data.getFolderSupport())) {
                        serverConfig.setFilterText(data.getFolderSupport());
                    }

                    if (!TextUtils.isEmpty(data.getStorageNCVN())) {
                        serverConfig.setAltStorage(data.getStorageNCVN());
                    }

                    if (!TextUtils.isEmpty(data.getStorageOrigin())) {
                        storageOriginSet = true;
                        serverConfig.setPrimaryStorage(data.getStorageOrigin());
                    }
                }
            }
        } catch (Exception e) {
            RingtoneCache.logError(e, "RequestOriginStorage failed");
        }

        fetching = false;
        fetchState = GOT_STORAGE;
        releaseIfIdle();
    }

    /**
     * Clearing stopped keeps releaseIfIdle from tearing down the worker thread.
     */
    public void resume() {
        paused = false;
        stopped = false;
        fetching = false;
    }

    public void restart() {
        fetchState = 0;
        resume();
        scheduleFetch();
    }
}
