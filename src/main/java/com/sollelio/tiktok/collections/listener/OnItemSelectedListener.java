/*
 * Callback receiving the selected entry as a KeyValue together with its position.
 */
package com.sollelio.tiktok.collections.listener;

public interface OnItemSelectedListener<T> {
    void onItemSelected(KeyValue<T> value, int pos);
}
