/*
 * Builds one shared Retrofit client for the billing server and offers four suspend calls. Each
 * call hands its service request to safeApiCall with a mapper that turns the payload into a
 * SubscriptionStatus, so callers get an ApiResult rather than an exception. getInstance builds the
 * client from the Application on first use.
 */
package com.tp.inappbilling.network

import android.app.Application
import com.tp.inappbilling.model.ApiResult
import com.tp.inappbilling.model.RegisterSubsRequest
import com.tp.inappbilling.model.SubscriptionStatus
import com.tp.inappbilling.subscription.login.SignInRequest
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import com.tp.inappbilling.utils.AppInfoProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class ApiClient(private val apiService: ApiService) {

    companion object {
        private var instance: ApiClient? = null

        @Synchronized
        fun getInstance(app: Application): ApiClient {
            // Only the first call's Application is used; later calls return the existing client
            // whatever app they pass.
            if (instance == null) {
                createInstance(app)
            }
            return instance!!
        }

        /**
         * Each call rebuilds the HTTP stack and replaces the shared instance, so clients obtained
         * earlier keep the old service.
         */
        @Synchronized
        fun createInstance(app: Application): ApiClient {
            // The host application may supply its own server, otherwise the default one is used
            val server = if (app is AppInfoProvider) app.getIAPServer()
            else "https://billing-api.example/iap-subcription/rest/"
            val retrofitBuilder = Retrofit.Builder()
            val builder = OkHttpClient.Builder().apply {
                retryOnConnectionFailure(true)
                followRedirects(true)
                // OkHttp runs application interceptors in the order added, so the gzip one wraps
                // the timing one.
                addInterceptor(GzipDecompressInterceptor(app.packageName))
                addInterceptor(TimingInterceptor())
            }

            retrofitBuilder.client(builder.build())
            // Retrofit rejects a base URL that does not end in a slash, so a host-supplied server
            // must end with one.
            retrofitBuilder.baseUrl(server)
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create())

            val apiService = retrofitBuilder.build().create(ApiService::class.java)
            instance = ApiClient(apiService)
            return instance!!
        }
    }

    suspend fun registerSubscription(
        token: String,
        body: RegisterSubsRequest
    ): ApiResult<SubscriptionStatus> {
        // The current continuation is handed straight to the service method, so its result or
        // suspension resumes this coroutine without re-dispatching.
        return safeApiCall(apiCall = {
            suspendCoroutineUninterceptedOrReturn { apiService.purchase(token, body.appId, body, it) }
        }, mapper = RegisterSubscriptionMapper)
    }

    suspend fun cancelSubscription(
        token: String,
        body: RegisterSubsRequest
    ): ApiResult<SubscriptionStatus> {
        return safeApiCall(apiCall = {
            suspendCoroutineUninterceptedOrReturn { apiService.cancelSubscription(token, body.appId, body, it) }
        }, mapper = CancelSubscriptionMapper)
    }

    suspend fun signIn(
        token: String,
        appId: String,
        mobileId: String,
        appName: String,
        email: String
    ): ApiResult<SubscriptionStatus> {
        return safeApiCall(apiCall = {
            suspendCoroutineUninterceptedOrReturn {
                apiService.signIn(token, appId, SignInRequest(appId, mobileId, email, appName), it)
            }
        }, mapper = SignInMapper)
    }

    suspend fun fetchUserPurchases(
        token: String,
        appId: String,
        mobileId: String,
        email: String?,
        appName: String
    ): ApiResult<SubscriptionStatus> {
        // Unlike signIn, email may be null here and is passed into the request as is.
        return safeApiCall(apiCall = {
            suspendCoroutineUninterceptedOrReturn {
                apiService.fetchSubscription(token, appId, SignInRequest(appId, mobileId, email, appName), it)
            }
        }, mapper = FetchPurchasesMapper)
    }
}
