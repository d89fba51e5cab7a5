/*
 * Holds one subscription record that Gson reads from or writes to JSON under the key names in each
 * @SerializedName, with @Expose marking every one of the sixteen fields for inclusion. An instance
 * comes either from the no-argument constructor, which fills neutral defaults, or from the
 * all-field constructor, and is never changed afterwards because no setters exist. Only eight
 * fields have getters; the rest are reachable only through equals, hashCode and toString, which
 * all cover every field.
 */
package com.tp.inappbilling.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class RawResponse {
    /**
     * Numbers and flags are boxed types, so besides the constructor defaults they can hold null,
     * for example when the JSON carries an explicit null for that key.
     */
    @Expose
    @SerializedName("userId")
    private Long userId;
    @Expose
    @SerializedName("orderId")
    private String orderId;
    @Expose
    @SerializedName("skuId")
    private String skuId;
    @Expose
    @SerializedName("packageName")
    private String packageName;
    @Expose
    @SerializedName("priceCurrencyCode")
    private String priceCurrencyCode;
    @Expose
    @SerializedName("linkedPurchaseToken")
    private String linkedPurchaseToken;
    @Expose
    @SerializedName("purchaseToken")
    private String purchaseToken;
    @Expose
    @SerializedName("acknowledgementState")
    private Integer acknowledgementState;
    @Expose
    @SerializedName("startTimeMillis")
    private Long startTimeMillis;
    @Expose
    @SerializedName("expiryTimeMillis")
    private Long expiryTimeMillis;
    @Expose
    @SerializedName("autoResumeTimeMillis")
    private Long autoResumeTimeMillis;
    @Expose
    @SerializedName("autoRenewing")
    private Boolean autoRenewing;
    @Expose
    @SerializedName("paymentState")
    private Integer paymentState;
    @Expose
    @SerializedName("cancelReason")
    private String cancelReason;
    @Expose
    @SerializedName("currentTimeMillis")
    private Long currentTimeMillis;
    /**
     * Primitive, so unlike the boxed fields it can never be null; a missing "isVIP" key leaves it
     * at the constructor's false.
     */
    @Expose
    @SerializedName("isVIP")
    private boolean vip;

    /**
     * Gson calls a no-argument constructor when one exists, so keys absent from the JSON keep
     * these values: zero, empty string or false rather than null.
     */
    public RawResponse() {
        this(0L, "", "", "", "", "", "", 0, 0L, 0L, 0L, Boolean.FALSE, 0, "", 0L, false);
    }

    /**
     * Arguments are stored as given, with no null checks, so a caller may pass null for any boxed
     * or String field; the parameter order must match the sixteen-argument call in the no-argument
     * constructor.
     */
    public RawResponse(Long userId, String orderId, String skuId, String packageName, String priceCurrencyCode,
            String linkedPurchaseToken, String purchaseToken, Integer acknowledgementState, Long startTimeMillis,
            Long expiryTimeMillis, Long autoResumeTimeMillis, Boolean autoRenewing, Integer paymentState,
            String cancelReason, Long currentTimeMillis, boolean vip) {
        this.userId = userId;
        this.orderId = orderId;
        this.skuId = skuId;
        this.packageName = packageName;
        this.priceCurrencyCode = priceCurrencyCode;
        this.linkedPurchaseToken = linkedPurchaseToken;
        this.purchaseToken = purchaseToken;
        this.acknowledgementState = acknowledgementState;
        this.startTimeMillis = startTimeMillis;
        this.expiryTimeMillis = expiryTimeMillis;
        this.autoResumeTimeMillis = autoResumeTimeMillis;
        this.autoRenewing = autoRenewing;
        this.paymentState = paymentState;
        this.cancelReason = cancelReason;
        this.currentTimeMillis = currentTimeMillis;
        this.vip = vip;
    }

    /**
     * Returns a Boolean that may be null, so unboxing it directly in a condition throws
     * NullPointerException in that case.
     */
    public final Boolean getAutoRenewing() {
        return autoRenewing;
    }

    public final Long getAutoResumeTimeMillis() {
        return autoResumeTimeMillis;
    }

    public final String getCancelReason() {
        return cancelReason;
    }

    public final Long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public final Integer getPaymentState() {
        return paymentState;
    }

    public final String getPurchaseToken() {
        return purchaseToken;
    }

    public final String getSkuId() {
        return skuId;
    }

    /**
     * Named get rather than is, yet backed by the primitive field, so it never returns null.
     */
    public final boolean getVip() {
        return vip;
    }

    @Override
    public boolean equals(Object o) {
        // Same reference short-circuits the sixteen field comparisons.
        if (this == o) {
            return true;
        }
        // The class is final, so instanceof cannot admit a subclass and break symmetry.
        if (!(o instanceof RawResponse)) {
            return false;
        }
        RawResponse other = (RawResponse) o;
        // Objects.equals treats two nulls as equal, so a null field matches only another null,
        // while null and an empty string differ.
        return Objects.equals(userId, other.userId) && Objects.equals(orderId, other.orderId)
                && Objects.equals(skuId, other.skuId) && Objects.equals(packageName, other.packageName)
                && Objects.equals(priceCurrencyCode, other.priceCurrencyCode)
                && Objects.equals(linkedPurchaseToken, other.linkedPurchaseToken)
                && Objects.equals(purchaseToken, other.purchaseToken)
                && Objects.equals(acknowledgementState, other.acknowledgementState)
                && Objects.equals(startTimeMillis, other.startTimeMillis)
                && Objects.equals(expiryTimeMillis, other.expiryTimeMillis)
                && Objects.equals(autoResumeTimeMillis, other.autoResumeTimeMillis)
                && Objects.equals(autoRenewing, other.autoRenewing)
                && Objects.equals(paymentState, other.paymentState)
                && Objects.equals(cancelReason, other.cancelReason)
                && Objects.equals(currentTimeMillis, other.currentTimeMillis)
                && vip == other.vip;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the same order equals compares them, so equal
        // objects hash alike; int overflow simply wraps. Worked case: if every boxed field is null
        // and vip is false, each step adds 0 and the result is 0.
        int result = Objects.hashCode(userId);
        result = result * 31 + Objects.hashCode(orderId);
        result = result * 31 + Objects.hashCode(skuId);
        result = result * 31 + Objects.hashCode(packageName);
        result = result * 31 + Objects.hashCode(priceCurrencyCode);
        result = result * 31 + Objects.hashCode(linkedPurchaseToken);
        result = result * 31 + Objects.hashCode(purchaseToken);
        result = result * 31 + Objects.hashCode(acknowledgementState);
        result = result * 31 + Objects.hashCode(startTimeMillis);
        result = result * 31 + Objects.hashCode(expiryTimeMillis);
        result = result * 31 + Objects.hashCode(autoResumeTimeMillis);
        result = result * 31 + Objects.hashCode(autoRenewing);
        result = result * 31 + Objects.hashCode(paymentState);
        result = result * 31 + Objects.hashCode(cancelReason);
        result = result * 31 + Objects.hashCode(currentTimeMillis);
        // vip adds 1 when true, so two records differing only in that flag hash one apart.
        result = result * 31 + (vip ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, including both purchase tokens, so logging this output exposes them.
        return "UserSubscription(userId=" + userId + ", orderId=" + orderId + ", skuId=" + skuId
                + ", packageName=" + packageName + ", priceCurrencyCode=" + priceCurrencyCode
                + ", linkedPurchaseToken=" + linkedPurchaseToken + ", purchaseToken=" + purchaseToken
                + ", acknowledgementState=" + acknowledgementState + ", startTimeMillis=" + startTimeMillis
                + ", expiryTimeMillis=" + expiryTimeMillis + ", autoResumeTimeMillis=" + autoResumeTimeMillis
                + ", autoRenewing=" + autoRenewing + ", paymentState=" + paymentState + ", cancelReason="
                + cancelReason + ", currentTimeMillis=" + currentTimeMillis + ", isVIP=" + vip + ")";
    }
}
