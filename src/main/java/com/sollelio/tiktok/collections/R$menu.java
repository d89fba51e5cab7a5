package com.sollelio.tiktok.collections;

/**
 * Holds no menu IDs; the private constructor blocks any instance.
 */
public final class R$menu {
    private R$menu() {
    }
}
