/*
 * Declares four Retrofit POST calls that each send a token and an appid as query parameters plus a
 * JSON body, and answer with a Response wrapping BaseResponse<RawResponse>. The trailing
 * Continuation with an Object return is how a Kotlin suspend function appears from Java, and
 * Retrofit resumes it with the result. Sign-in and fetch use SignInRequest; purchase and cancel
 * use RegisterSubsRequest.
 */
package com.tp.inappbilling.network;

import com.tp.inappbilling.model.BaseResponse;
import com.tp.inappbilling.model.RawResponse;
import com.tp.inappbilling.model.RegisterSubsRequest;
import com.tp.inappbilling.subscription.login.SignInRequest;

import kotlin.coroutines.Continuation;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @POST("signin")
    Object signIn(
        @Query("token") String token,
        @Query("appid") String appid,
        @Body SignInRequest payload,
        Continuation<? super Response<BaseResponse<RawResponse>>> continuation
    );

    @POST("purchase")
    Object purchase(
        @Query("token") String token,
        @Query("appid") String appid,
        @Body RegisterSubsRequest payload,
        Continuation<? super Response<BaseResponse<RawResponse>>> continuation
    );


    /**
     * Path strings are sent verbatim, so they must match the server routes character for
     * character.
     */
    @POST("getsubcription")
    Object fetchSubscription(
        @Query("token") String token,
        @Query("appid") String appid,
        @Body SignInRequest payload,
        Continuation<? super Response<BaseResponse<RawResponse>>> continuation
    );

    @POST("cancelsubcription")
    Object cancelSubscription(
        @Query("token") String token,
        @Query("appid") String appid,
        @Body RegisterSubsRequest payload,
        Continuation<? super Response<BaseResponse<RawResponse>>> continuation
    );
}
