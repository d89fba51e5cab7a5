/*
 * Times each call through the rest of the chain and, if an analytics helper instance exists,
 * reports the duration with the last URL path segment and the host.
 */
package com.tp.inappbilling.network;

import com.tp.inappbilling.utils.FirebaseAnalyticsHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.collections.CollectionsKt;

public final class TimingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request req = chain.request().newBuilder().build();
        long currenTime = System.currentTimeMillis();
        Response res = chain.proceed(req);
        // Covers only the time until proceed returns with headers; reading the body afterwards is
        // not included.
        long timeTaken = System.currentTimeMillis() - currenTime;
        //Send event to firebase analytics
        FirebaseAnalyticsHelper helper = FirebaseAnalyticsHelper.Companion.getInstance();
        if (helper != null) {
            List<String> pathSegments = req.url().pathSegments();
            // For a URL ending in /purchase this gives "purchase"; OkHttp always returns at least
            // one segment, so last does not throw.
            String endPoint = CollectionsKt.last(pathSegments);
            String host = req.url().host();
            helper.trackApiLoadTime(endPoint, timeTaken, host);
        }

        return res;
    }
}
