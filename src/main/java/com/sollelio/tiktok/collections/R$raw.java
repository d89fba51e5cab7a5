package com.sollelio.tiktok.collections;

/**
 * Holds no raw resource IDs; the private constructor blocks any instance.
 */
public final class R$raw {
    private R$raw() {
    }
}
