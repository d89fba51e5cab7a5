// Stand-in for the TP monitoring SDK (not served anywhere): the result callback of a metrics post.
package com.tpmonitoring.metrics;

public interface MetricsCallback {
    /** "ok", "nok", or the response body when {@link #wantsResponse()} is true. */
    void onResult(String result);

    default boolean wantsResponse() {
        return false;
    }
}
