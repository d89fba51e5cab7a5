// Stand-in for the TP monitoring SDK (not served anywhere): records metrics under one tag string.
package com.tpmonitoring.metrics;

public class TaggedRecorder {
    private final Monitor monitor;
    private final String tags;

    TaggedRecorder(Monitor monitor, String tags) {
        this.monitor = monitor;
        this.tags = tags;
    }

    public void count(String name, int count) {
        monitor.add(name, tags, count, "count");
    }

    public void record(String name, double value, MetricUnit unit) {
        monitor.add(name, tags, value, unit.name().toLowerCase());
    }
}
