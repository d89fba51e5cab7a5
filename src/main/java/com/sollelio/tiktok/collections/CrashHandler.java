package com.sollelio.tiktok.collections;

import com.sollelio.tiktok.collections.core.RingtoneCache;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * May be null; then the error is only logged and passed on to nothing else.
     */
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        RingtoneCache.logError(error, "Uncaught in " + thread.getName());
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
