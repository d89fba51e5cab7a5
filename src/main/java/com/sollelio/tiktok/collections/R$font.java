package com.sollelio.tiktok.collections;

/**
 * Holds no font IDs; the private constructor blocks any instance.
 */
public final class R$font {
    private R$font() {
    }
}
