// Stand-in for the TP monitoring SDK (not served anywhere): its logger, over android.util.Log.
package com.tpmonitoring.metrics;

import android.util.Log;

public class TpLogger {
    private final String tag;

    public TpLogger() {
        this("TpMonitoring");
    }

    public TpLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void warn(String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public void error(String message) {
        Log.e(tag, String.valueOf(message));
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public void logError(Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}
