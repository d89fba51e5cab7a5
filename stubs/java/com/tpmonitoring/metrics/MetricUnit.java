// Stand-in for the TP monitoring SDK (not served anywhere): the unit of a recorded value.
package com.tpmonitoring.metrics;

public enum MetricUnit {
    NONE
}
