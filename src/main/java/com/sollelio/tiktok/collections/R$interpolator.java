package com.sollelio.tiktok.collections;

/**
 * Holds no interpolator IDs; the private constructor blocks any instance.
 */
public final class R$interpolator {
    private R$interpolator() {
    }
}
