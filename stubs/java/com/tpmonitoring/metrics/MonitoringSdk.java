// Stand-in for the TP monitoring SDK (not served anywhere): starts the metrics store and the HTTP
// sender of metrics.sender, and hands out the one Monitor.
package com.tpmonitoring.metrics;

import android.content.Context;

import metrics.sender.HttpSender;
import metrics.sender.MetricsStore;

public class MonitoringSdk {
    private static Monitor monitor;

    public static synchronized void init(Context context, String appName, String appId, String deviceId) {
        stop();
        MetricsStore.create(context);
        HttpSender.ensureInit();
        monitor = new Monitor(appName, appId, deviceId);
    }

    public static Monitor getMonitor() {
        return monitor;
    }

    public static void updateEndpoint(String endpoint) {
        System.setProperty("tpmonitoring.endpoint", endpoint);
    }

    /** Posts what is stored and stops the timer. */
    public static synchronized void stop() {
        if (monitor != null) {
            monitor.flush();
            monitor.stop();
            monitor = null;
        }
    }

    /** Stops without posting: the sender closes now, and what is stored waits for the next start. */
    public static synchronized void shutdown() {
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
        HttpSender.shutdown();
    }
}
