/*
 * Callback receiving a single string value once it is ready.
 */
package com.sollelio.tiktok.collections.listener;

public interface StringCallback {
    void onValueReady(String str);
}
