/*
 * Base for request URL builders; toString returns the built URL.
 */
package com.sollelio.tiktok.collections.api;

public abstract class UrlRequest {

    public abstract String build();

    @Override
    public String toString() {
        return build();
    }
}
