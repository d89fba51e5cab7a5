package com.sollelio.tiktok.collections;

/**
 * Holds no plurals IDs; the private constructor blocks any instance.
 */
public final class R$plurals {
    private R$plurals() {
    }
}
