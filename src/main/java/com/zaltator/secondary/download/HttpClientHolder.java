/*
 * Supplies one shared OkHttpClient, built on first use with a 10 s connect, 15 s read and 30 s
 * write timeout, so callers reuse the same client and its connection pool.
 */
package com.zaltator.secondary.download;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {

    private static OkHttpClient httpClient;

    public static OkHttpClient getHttpClient() {

        if (httpClient == null) {
            httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

        }
        return httpClient;

    }

}
