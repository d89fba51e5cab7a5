package com.tp.inappbilling.billing

/**
 * Closed set of subscription flow states posted to the app.
 */
sealed class SubscriptionState {
    object Done : SubscriptionState()

    /**
     * The throwable is not kept, so callers cannot read the cause back.
     */
    class Failed(e: Throwable) : SubscriptionState()

    object Loading : SubscriptionState()

    /**
     * Email is the only state whose value observers can read. The other states are singletons or
     * keep nothing.
     */
    class Email(val email: String) : SubscriptionState()

    object Idle : SubscriptionState()

    object Unsubscribed : SubscriptionState()
}
