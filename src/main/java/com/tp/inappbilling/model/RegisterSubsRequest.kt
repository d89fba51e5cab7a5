/*
 * Holds a request body whose fields Gson serializes under the keys named in their SerializedName
 * annotations; only email may be null.
 */
package com.tp.inappbilling.model

import com.google.gson.annotations.SerializedName

data class RegisterSubsRequest(
    @SerializedName("token")
    var token: String,
    @SerializedName("appId")
    var appId: String,
    @SerializedName("mobileId")
    var mobileId: String,
    @SerializedName("purchaseToken")
    var purchaseToken: String,
    @SerializedName("packageName")
    var packageName: String,
    @SerializedName("sku")
    var sku: String,
    @SerializedName("email")
    var email: String?
)
