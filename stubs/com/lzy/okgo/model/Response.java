package com.lzy.okgo.model;

/** Working replacement for OkGo's reply: its body, null when the call failed before a reply. */
public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
