/*
 * Holds fixed billing values: a client ID and three subscription product IDs. They are assigned
 * once in the static initializer and read through the single INSTANCE.
 */
package com.tp.inappbilling.utils;

public final class BillingConstants {

    public static final BillingConstants INSTANCE;

    private static final String[] subscriptionSkus;

    private static final String clientId;
    public final String[] getSubscriptionSkus() {
        return this.subscriptionSkus;
    }

    public final String getClientId() {
        return this.clientId;
    }

    private BillingConstants() {
    }

    static {
        clientId ="YOUR_CLIENT_ID.apps.googleusercontent.com";
        INSTANCE = new BillingConstants();
        // The second and third IDs are the keys that getSaleOffPercent in CountdownUtils compares.
        subscriptionSkus = new String[]{
                "com.tp.produce.one_month",
                "com.tp.produce.one_year",
                "com.tp.produce.sale.one_year"
        };
    }
}
