/*
 * Holds one user's subscription record in the form Gson reads and writes as JSON, with each
 * property tied by @SerializedName to a JSON key spelled the same as the property.
 */
package com.tp.inappbilling.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserSubscription(
    @Expose
    @SerializedName("userId")
    var userId: Long? = 0L,
    @Expose
    @SerializedName("orderId")
    var orderId: String? = "",
    @Expose
    @SerializedName("skuId")
    var skuId: String = "",
    @Expose
    @SerializedName("packageName")
    var packageName: String? = "",
    @Expose
    @SerializedName("priceCurrencyCode")
    var priceCurrencyCode: String? = "",
    @Expose
    @SerializedName("linkedPurchaseToken")
    var linkedPurchaseToken: String? = "",
    @Expose
    @SerializedName("purchaseToken")
    var purchaseToken: String = "",
    @Expose
    @SerializedName("acknowledgementState")
    var acknowledgementState: Int? = 0,
    @Expose
    @SerializedName("startTimeMillis")
    var startTimeMillis: Long? = 0,
    @Expose
    @SerializedName("expiryTimeMillis")
    var expiryTimeMillis: Long? = 0,
    @Expose
    @SerializedName("autoResumeTimeMillis")
    var autoResumeTimeMillis: Long? = 0,
    @Expose
    @SerializedName("autoRenewing")
    var autoRenewing: Boolean? = false,
    @Expose
    @SerializedName("paymentState")
    var paymentState: Int? = 0,
    @Expose
    @SerializedName("cancelReason")
    var cancelReason: String? = "",
    @Expose
    @SerializedName("currentTimeMillis")
    var currentTimeMillis: Long? = 0L,
    @Expose
    @SerializedName("isVIP")
    var isVIP: Boolean = false
)
