/*
 * Holds three int arrays of 8, 7 and 13 entries, each in ascending order. As arrays they are not
 * compile-time constants, so they are read at run time rather than inlined.
 */
package com.sollelio.tiktok.collections;

public final class R$styleable {
    public static final int[] styleableIdsPrimary = { 2130968625, 2130968627, 2130968655, 2130968656, 2130968658, 2130969145, 2130969146, 2130969315 };

    public static final int[] styleableIdsSecondary = {
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
    };

    /**
     * The first entry, 16843037, lies far below the others. The remaining twelve ascend by one
     * from 2131969301 to 2131969312.
     */
    public static final int[] styleableIdsTertiary = {
            16843037,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
    };

    private R$styleable() {
    }
}
