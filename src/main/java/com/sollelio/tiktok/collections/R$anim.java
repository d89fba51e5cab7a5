/*
 * Holds two named int constants with adjacent values, 2130772019 and 2130772020.
 */
package com.sollelio.tiktok.collections;

public final class R$anim {
    public static final int mbridge_reward_activity_open = 2130772019;
    public static final int mbridge_reward_activity_stay = 2130772020;

    private R$anim() {
    }
}
