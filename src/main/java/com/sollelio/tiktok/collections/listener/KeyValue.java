/*
 * Immutable pair of a string key and a typed value, the form OnItemSelectedListener receives.
 */
package com.sollelio.tiktok.collections.listener;

public class KeyValue<T> {
    private String key;
    private T value;

    public KeyValue(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
