/*
 * Declares a final class with no fields, which outside code cannot instantiate.
 */
package com.sollelio.tiktok.collections;

public final class R$bool {
    private R$bool() {
    }
}
