package com.tp.inappbilling.billing;

import com.android.billingclient.api.f_2;

import r.y.d.l_2;

public final class BillingResultKt {
    public static final boolean isSuccess(f_2 result) {
        // The receiver must not be null.
        l_2.e(result, "$this$isSuccess");
        // A zero code means the call succeeded
        return result.a() == 0;
    }
}
