package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Working replacement for OkGo's entry point, handing on to OkHttp: one shared client for every
 * request, and cancelAll for all of them.
 */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient client = new OkHttpClient();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Cancels every queued and running request; a cancelled request calls nothing back. */
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }
}
