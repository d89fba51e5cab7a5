package com.tp.inappbilling.billing

import com.android.billingclient.api.BillingResult

/**
 * A zero code means the call succeeded.
 */
val BillingResult.isSuccess: Boolean
    get() = responseCode == 0
