/*
 * Runs a billing request on a dispatcher and folds every outcome into an ApiResult, so network,
 * HTTP and server-side errors never reach the caller as exceptions.
 */
package com.tp.inappbilling.network

import com.tp.inappbilling.model.ApiResult
import com.tp.inappbilling.model.BaseResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber
import java.io.IOException
import java.net.HttpURLConnection

internal suspend fun <T, R> safeApiCall(
    context: CoroutineDispatcher = Dispatchers.IO,
    apiCall: suspend () -> Response<BaseResponse<T>>,
    mapper: (T) -> R
): ApiResult<R> {
    return withContext(context) {
        try {
            val response = apiCall.invoke()
            // A non-2xx HTTP code returns an error carrying just that code; a 2xx with no body
            // gives an argument-less error.
            if (response.isSuccessful) {
                // The server reports its own status inside the body
                response.body()?.let { responseWrapper ->
                    if (responseWrapper.status == HttpURLConnection.HTTP_OK) {
                        ApiResult.success(mapper(responseWrapper.data))
                    } else {
                        // Example: HTTP 200 whose body has status 401 yields error(401, message,
                        // dataError) and the mapper is never invoked.
                        ApiResult.error(
                            responseWrapper.status,
                            responseWrapper.message, responseWrapper.dataError
                        )
                    }
                } ?: ApiResult.error()
            } else {
                ApiResult.error(response.code())
            }
        } catch (t: Throwable) {
            // Exceptions thrown by the mapper are caught here too; every caught type is logged and
            // ends as the argument-less error.
            Timber.e(t)
            when (t) {
                is IOException -> ApiResult.error()
                is HttpException -> ApiResult.error()
                else -> ApiResult.error()
            }
        }
    }
}
