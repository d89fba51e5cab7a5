package com.sollelio.tiktok.collections;

/**
 * Holds no mipmap IDs; the private constructor blocks any instance.
 */
public final class R$mipmap {
    private R$mipmap() {
    }
}
