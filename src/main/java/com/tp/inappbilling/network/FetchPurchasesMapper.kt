/*
 * Maps the fetch-purchases call's raw payload to a SubscriptionStatus through
 * SubscriptionStatus.from for ApiClient.
 */
package com.tp.inappbilling.network

import com.tp.inappbilling.model.RawResponse
import com.tp.inappbilling.model.SubscriptionStatus

internal object FetchPurchasesMapper: (RawResponse) -> SubscriptionStatus {
    override fun invoke(raw: RawResponse): SubscriptionStatus {
        return SubscriptionStatus.from(raw)
    }
}
