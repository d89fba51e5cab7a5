// Stand-in for the TP monitoring SDK (not served anywhere): keeps recorded metrics in
// metrics.sender.MetricsStore and posts them as a JSON array through metrics.sender.HttpSender to
// the tpmonitoring.endpoint setting, every tpmonitoring.flush.interval seconds or once
// tpmonitoring.maxKeep of them wait. Posted metrics leave the store only when the post succeeds.
package com.tpmonitoring.metrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import metrics.sender.HttpSender;
import metrics.sender.MetricsStore;
import metrics.sender.NtpClock;

public class Monitor {
    private static final TpLogger logger = new TpLogger();
    private final String appName;
    private final String appId;
    private final String deviceId;
    private final AtomicLong sequence = new AtomicLong();
    private ScheduledExecutorService timer;

    Monitor(String appName, String appId, String deviceId) {
        this.appName = appName;
        this.appId = appId;
        this.deviceId = deviceId;
        long interval = Long.parseLong(System.getProperty("tpmonitoring.flush.interval", "30"));
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(this::flush, interval, interval, TimeUnit.SECONDS);
    }

    public TaggedRecorder tagged(String tags) {
        return new TaggedRecorder(this, tags);
    }

    void add(String name, String tags, double value, String unit) {
        try {
            JSONObject metric = new JSONObject()
                    .put("app", appName).put("appId", appId).put("device", deviceId)
                    .put("name", name).put("tags", tags).put("value", value).put("unit", unit)
                    .put("time", NtpClock.now()).put("seq", sequence.incrementAndGet());
            Set<String> one = new HashSet<>();
            one.add(metric.toString());
            int waiting = MetricsStore.getInstance().saveMetrics(one).size();
            if (waiting >= Integer.parseInt(System.getProperty("tpmonitoring.maxKeep", "50"))) {
                flush();
            }
        } catch (JSONException e) {
            logger.logError(e);
        }
    }

    /** Posts every stored metric; they are removed once the endpoint accepts them. */
    public void flush() {
        String endpoint = System.getProperty("tpmonitoring.endpoint");
        final Set<String> batch = new HashSet<>(MetricsStore.getInstance().getAllMetrics());
        if (endpoint == null || endpoint.isEmpty() || batch.isEmpty()) return;
        HttpSender.postJsonAsync(endpoint, "[" + String.join(",", batch) + "]", new MetricsCallback() {
            @Override
            public void onResult(String result) {
                if ("ok".equals(result)) MetricsStore.getInstance().removeMetrics(batch);
            }
        });
    }

    void stop() {
        if (timer != null) timer.shutdownNow();
        timer = null;
    }
}
