package com.tp.inappbilling.model

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON keys message, status, data and dataError; dataError stays raw JSON for
 * callers to parse.
 */
data class BaseResponse<T>(
    @SerializedName("message")
    @Expose
    var message: String,
    @SerializedName("status")
    @Expose
    var status: Int,
    @SerializedName("data")
    @Expose
    var data: T?,
    @SerializedName("dataError")
    @Expose
    var dataError: JsonElement? = null
)
