package com.sollelio.tiktok.collections;

/**
 * Holds no integer IDs; the private constructor blocks any instance.
 */
public final class R$integer {
    private R$integer() {
    }
}
