/*
 * Carries the sign-in request fields that Gson serializes into JSON.
 */
package com.tp.inappbilling.model.signin

import com.google.gson.annotations.SerializedName

/**
 * Gson writes appid under the key appId, and only email may be null.
 */
data class LoginPayload(
    @SerializedName("appId") var	appid		:String,
    @SerializedName("mobileId") var mobileId : String,
    @SerializedName("email")    var email		:String?,
    @SerializedName("packageName")    var packageName		:String
)
