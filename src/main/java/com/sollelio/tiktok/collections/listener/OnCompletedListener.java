/*
 * Callback with no arguments, used to signal that some work has finished.
 */
package com.sollelio.tiktok.collections.listener;

public interface OnCompletedListener {
    void onCompleted();
}
