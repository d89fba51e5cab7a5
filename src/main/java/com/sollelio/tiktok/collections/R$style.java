/*
 * Supplies four named int constants, 2131952398 to 2131952401, in consecutive order, each inlined
 * into callers at compile time.
 */
package com.sollelio.tiktok.collections;

public final class R$style {
    public static final int mbridge_common_activity_style = 2131952398;
    public static final int mbridge_reward_theme = 2131952399;
    public static final int mbridge_transparent_common_activity_style = 2131952400;
    public static final int mbridge_transparent_theme = 2131952401;

    private R$style() {
    }
}
