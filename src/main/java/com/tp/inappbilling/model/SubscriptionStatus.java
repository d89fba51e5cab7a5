/*
 * Room entity for one row of the subscriptions table, holding a subscription's SKU, purchase
 * token, entitlement and renewal flags, and expiry and resume times. from passes a server
 * RawResponse to Companion.fromUserSubscription. That method builds a row through the masked
 * constructor with defaults, then copies the reply's values in through setters, turning absent
 * ones into false, 0 or "". Fields without setters (primaryKey, subscriptionStatusJson, email,
 * sku, and the grace, hold and pause flags) are fixed by the constructor. equals, hashCode and
 * toString cover the fifteen constructor fields but not isRegisterFailed.
 */
package com.tp.inappbilling.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.Objects;

@Entity(tableName = "subscriptions")
public final class SubscriptionStatus {
    /**
     * When left at 0, the key is assigned by Room on insert, and fromUserSubscription always
     * passes 0.
     */
    @PrimaryKey(autoGenerate = true)
    private int primaryKey;
    /**
     * fromUserSubscription never sets this, so rows built from a server reply keep null here.
     */
    private String subscriptionStatusJson;
    /**
     * fromUserSubscription sets this to false; it can only become true through the constructor or
     * setLocalPurchase.
     */
    private boolean isLocalPurchase;
    private String email;
    private String sku;
    private String purchaseToken;
    /**
     * Copied from RawResponse.getVip in fromUserSubscription.
     */
    private boolean isEntitlementActive;
    private boolean willRenew;
    /**
     * Copied from getExpiryTimeMillis; it is 0 when the reply carries none.
     */
    private long activeUntilMillisec;
    private boolean isFreeTrial;
    private boolean isGracePeriod;
    private boolean isAccountHold;
    private boolean isPaused;
    /**
     * Copied from getAutoResumeTimeMillis; it is 0 when the reply carries none.
     */
    private long autoResumeTimeMillis;
    /**
     * Never null in rows from fromUserSubscription, because a missing reason becomes the empty
     * string.
     */
    private String cancelReason;
    /**
     * Set when the server refused to register this local purchase (code 522); stored, so the row
     * is not sent again.
     */
    private boolean isRegisterFailed;
    /**
     * Shared instance through which the static from delegates.
     */
    public static final Companion Companion = new Companion(null);

    public final long getActiveUntilMillisec() {
        return this.activeUntilMillisec;
    }

    public final long getAutoResumeTimeMillis() {
        return this.autoResumeTimeMillis;
    }

    public final String getCancelReason() {
        return this.cancelReason;
    }

    public final String getEmail() {
        return this.email;
    }

    public final int getPrimaryKey() {
        return this.primaryKey;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final String getSku() {
        return this.sku;
    }

    public final String getSubscriptionStatusJson() {
        return this.subscriptionStatusJson;
    }

    public final boolean getWillRenew() {
        return this.willRenew;
    }

    public final boolean isAccountHold() {
        return this.isAccountHold;
    }

    public final boolean isEntitlementActive() {
        return this.isEntitlementActive;
    }

    public final boolean isFreeTrial() {
        return this.isFreeTrial;
    }

    public final boolean isGracePeriod() {
        return this.isGracePeriod;
    }

    public final boolean isLocalPurchase() {
        return this.isLocalPurchase;
    }

    public final boolean isRegisterFailed() {
        return isRegisterFailed;
    }

    /**
     * Only this setter and the getter above touch the flag; the constructors leave it false.
     */
    public final void setRegisterFailed(boolean isRegisterFailed) {
        this.isRegisterFailed = isRegisterFailed;
    }

    public final boolean isPaused() {
        return this.isPaused;
    }

    public final void setActiveUntilMillisec(long activeUntilMillisec) {
        this.activeUntilMillisec = activeUntilMillisec;
    }

    public final void setAutoResumeTimeMillis(long autoResumeTimeMillis) {
        this.autoResumeTimeMillis = autoResumeTimeMillis;
    }

    public final void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public final void setEntitlementActive(boolean isEntitlementActive) {
        this.isEntitlementActive = isEntitlementActive;
    }

    public final void setFreeTrial(boolean isFreeTrial) {
        this.isFreeTrial = isFreeTrial;
    }

    public final void setLocalPurchase(boolean isLocalPurchase) {
        this.isLocalPurchase = isLocalPurchase;
    }

    public final void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public final void setWillRenew(boolean willRenew) {
        this.willRenew = willRenew;
    }

    /**
     * All-field constructor; isRegisterFailed is not a parameter and starts false.
     */
    public SubscriptionStatus(int primaryKey, String subscriptionStatusJson, boolean isLocalPurchase, String email, String sku, String purchaseToken, boolean isEntitlementActive, boolean willRenew, long activeUntilMillisec, boolean isFreeTrial, boolean isGracePeriod, boolean isAccountHold, boolean isPaused, long autoResumeTimeMillis, String cancelReason) {
        super();
        this.primaryKey = primaryKey;
        this.subscriptionStatusJson = subscriptionStatusJson;
        this.isLocalPurchase = isLocalPurchase;
        this.email = email;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.isEntitlementActive = isEntitlementActive;
        this.willRenew = willRenew;
        this.activeUntilMillisec = activeUntilMillisec;
        this.isFreeTrial = isFreeTrial;
        this.isGracePeriod = isGracePeriod;
        this.isAccountHold = isAccountHold;
        this.isPaused = isPaused;
        this.autoResumeTimeMillis = autoResumeTimeMillis;
        this.cancelReason = cancelReason;
    }

    // Fills in defaults for the parameters whose bits are set in mask
    public SubscriptionStatus(int primaryKey, String subscriptionStatusJson, boolean isLocalPurchase, String email, String sku, String purchaseToken, boolean isEntitlementActive, boolean willRenew, long activeUntilMillisec, boolean isFreeTrial, boolean isGracePeriod, boolean isAccountHold, boolean isPaused, long autoResumeTimeMillis, String cancelReason, int mask, DefaultConstructorMarker marker) {
        // Bit values follow parameter order, from 1 for primaryKey to 16384 for cancelReason. Bits
        // 16 and 32 are never tested, so sku and purchaseToken always pass through. Worked
        // example: 32719 sets every bit from 1 to 16384 except 16 and 32, so it replaces the other
        // thirteen arguments with 0, null, false or "". The marker argument is ignored.
        this((mask & 1) != 0 ? 0 : primaryKey,
                (mask & 2) != 0 ? null : subscriptionStatusJson,
                (mask & 4) != 0 ? false : isLocalPurchase,
                (mask & 8) != 0 ? null : email,
                sku,
                purchaseToken,
                (mask & 64) != 0 ? false : isEntitlementActive,
                (mask & 128) != 0 ? false : willRenew,
                (mask & 256) != 0 ? 0L : activeUntilMillisec,
                (mask & 512) != 0 ? false : isFreeTrial,
                (mask & 1024) != 0 ? false : isGracePeriod,
                (mask & 2048) != 0 ? false : isAccountHold,
                (mask & 4096) != 0 ? false : isPaused,
                (mask & 8192) != 0 ? 0L : autoResumeTimeMillis,
                (mask & 16384) != 0 ? "" : cancelReason);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof com.tp.inappbilling.model.SubscriptionStatus) {
                com.tp.inappbilling.model.SubscriptionStatus other = (com.tp.inappbilling.model.SubscriptionStatus)o;
                // Strings are compared with Objects.equals so nulls match; primitives are compared
                // with ==. Two rows that differ only in isRegisterFailed are equal.
                if (this.primaryKey == other.primaryKey && Objects.equals(this.subscriptionStatusJson, other.subscriptionStatusJson) && this.isLocalPurchase == other.isLocalPurchase && Objects.equals(this.email, other.email) && Objects.equals(this.sku, other.sku) && Objects.equals(this.purchaseToken, other.purchaseToken) && this.isEntitlementActive == other.isEntitlementActive && this.willRenew == other.willRenew && this.activeUntilMillisec == other.activeUntilMillisec && this.isFreeTrial == other.isFreeTrial && this.isGracePeriod == other.isGracePeriod && this.isAccountHold == other.isAccountHold && this.isPaused == other.isPaused && this.autoResumeTimeMillis == other.autoResumeTimeMillis && Objects.equals(this.cancelReason, other.cancelReason)) {
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // 31-multiplier chain in field declaration order: booleans add 1 or 0, longs add
        // Long.hashCode, and null strings add 0. A field added here must also be compared in
        // equals, or equal rows could hash differently.
        int result = this.primaryKey * 31;
        String json = this.subscriptionStatusJson;
        result = (result + (json != null ? json.hashCode() : 0)) * 31;
        result = (result + (this.isLocalPurchase ? 1 : 0)) * 31;
        String email = this.email;
        result = (result + (email != null ? email.hashCode() : 0)) * 31;
        String sku = this.sku;
        result = (result + (sku != null ? sku.hashCode() : 0)) * 31;
        String purchaseToken = this.purchaseToken;
        result = (result + (purchaseToken != null ? purchaseToken.hashCode() : 0)) * 31;
        result = (result + (this.isEntitlementActive ? 1 : 0)) * 31;
        // Example for this step: with running value r, willRenew true and activeUntilMillisec 0,
        // the result is ((r+1)*31+0)*31.
        result = ((result + (this.willRenew ? 1 : 0)) * 31 + Long.hashCode(this.activeUntilMillisec)) * 31;
        result = (result + (this.isFreeTrial ? 1 : 0)) * 31;
        result = (result + (this.isGracePeriod ? 1 : 0)) * 31;
        result = (result + (this.isAccountHold ? 1 : 0)) * 31;
        result = ((result + (this.isPaused ? 1 : 0)) * 31 + Long.hashCode(this.autoResumeTimeMillis)) * 31;
        String cancelReason = this.cancelReason;
        return result + (cancelReason != null ? cancelReason.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SubscriptionStatus(primaryKey=" + this.primaryKey + ", subscriptionStatusJson=" + this.subscriptionStatusJson + ", isLocalPurchase=" + this.isLocalPurchase + ", email=" + this.email + ", sku=" + this.sku + ", purchaseToken=" + this.purchaseToken + ", isEntitlementActive=" + this.isEntitlementActive + ", willRenew=" + this.willRenew + ", activeUntilMillisec=" + this.activeUntilMillisec + ", isFreeTrial=" + this.isFreeTrial + ", isGracePeriod=" + this.isGracePeriod + ", isAccountHold=" + this.isAccountHold + ", isPaused=" + this.isPaused + ", autoResumeTimeMillis=" + this.autoResumeTimeMillis + ", cancelReason=" + this.cancelReason + ")";
    }

    /**
     * userSubscription must not be null, because the factory calls its getters at once.
     */
    public static SubscriptionStatus from(RawResponse userSubscription) {
        return Companion.fromUserSubscription(userSubscription);
    }

    public static final class Companion {
        public final SubscriptionStatus fromUserSubscription(RawResponse userSubscription) {
            // Mask 32719 defaults every argument except sku and purchaseToken, which come straight
            // from the reply; the other values passed here are discarded.
            SubscriptionStatus status = new SubscriptionStatus(0, (String)null, false, (String)null, userSubscription.getSkuId(), userSubscription.getPurchaseToken(), false, false, 0L, false, false, false, false, 0L, "", 32719, (DefaultConstructorMarker)null);
            status.setLocalPurchase(false);
            status.setEntitlementActive(userSubscription.getVip());
            // Boxed values from the reply may be null, so each one is mapped to false or 0L
            // instead of being unboxed directly.
            Boolean willRenew = userSubscription.getAutoRenewing();
            status.setWillRenew(willRenew != null ? willRenew.booleanValue() : false);
            Long activeUntil = userSubscription.getExpiryTimeMillis();
            status.setActiveUntilMillisec(activeUntil != null ? activeUntil.longValue() : 0L);
            Integer paymentState = userSubscription.getPaymentState();
            // A payment state of 2 marks a free trial
            status.setFreeTrial(paymentState != null && paymentState == 2);
            Long autoResume = userSubscription.getAutoResumeTimeMillis();
            status.setAutoResumeTimeMillis(autoResume != null ? autoResume.longValue() : 0L);
            String cancelReason = userSubscription.getCancelReason();
            // Keeps cancelReason non-null, matching the "" default that the masked constructor
            // uses.
            if (cancelReason == null) {
                cancelReason = "";
            }

            status.setCancelReason(cancelReason);
            // isGracePeriod, isAccountHold and isPaused keep the false set through the mask, and
            // email and subscriptionStatusJson stay null.
            return status;
        }

        private Companion() {
        }

        /**
         * Takes a marker that it ignores; the static Companion field is created through it with
         * null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
