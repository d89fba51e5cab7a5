/*
 * Carries one API outcome as a status plus either data or an error code, message and optional
 * error payload.
 */
package com.tp.inappbilling.model

/**
 * A generic class that contains api response information.
 */
data class ApiResult<T>(val status: Status, val data: T?, val code: Int?, val message: String?,val dataError: Any? = null) {

    companion object {
        fun <T> success(data: T?): ApiResult<T> {
            return ApiResult(Status.SUCCESS, data,200, null)
        }

        /**
         * Error results never carry data; called with no arguments, the code is -1.
         */
        fun <T> error(code:Int=-1,message: String?="Something went wrong", dataError: Any? = null): ApiResult<T> {
            return ApiResult(Status.ERROR, null,code, message, dataError)
        }
    }
}
