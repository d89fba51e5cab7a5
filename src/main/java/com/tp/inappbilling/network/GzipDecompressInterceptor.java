/*
 * An OkHttp interceptor that asks for gzip responses, tags each request with a User-Agent built
 * from the package name, and inflates gzip bodies itself. A response marked gzip has its whole
 * body read and rebuilt as plain text with the same content type. The encoding and length headers
 * are dropped because they describe the compressed bytes, not the new body.
 */
package com.tp.inappbilling.network;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public final class GzipDecompressInterceptor implements Interceptor {

    private final String packageName;

    public GzipDecompressInterceptor(String packageName) {
        this.packageName = packageName;
    }

    private boolean isGzipEncoded(Response response) {
        String contentEncoding = response.header("Content-Encoding");
        // Exact, case-sensitive match, so values such as "GZIP" or "gzip, br" are passed through
        // still compressed.
        return "gzip".equals(contentEncoding);
    }

    private Response decompressBody(Response response) throws IOException {

        if (response.body() == null) {
            return response;
        } else {
            BufferedSource source = response.body().source();
            // Reads the entire body into memory as one UTF-8 string, so it suits text responses
            // only.
            String decompressedString = Okio.buffer(new GzipSource(source)).readUtf8();
            ResponseBody body = ResponseBody.create(response.body().contentType(), decompressedString);

            Headers headers = response.headers().newBuilder()
                .removeAll("Content-Encoding")
                .removeAll("Content-Length")
                .build();
            return response.newBuilder()
                .headers(headers)
                .body(body)
                .message(response.message())
                .build();
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // Because Accept-Encoding is added here explicitly, OkHttp does not gunzip the response
        // itself, so this interceptor has to.
        Request request = chain.request().newBuilder()
            .addHeader("Accept-Encoding", "gzip")
            .addHeader("User-Agent", "ExampleClient/3.0 " + packageName.replace(".", "_"))
            .build();

        Response response = chain.proceed(request);

        if (isGzipEncoded(response)) {
            response = decompressBody(response);
        }

        return response;
    }
}
