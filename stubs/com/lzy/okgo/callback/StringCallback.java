package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/** Working replacement for OkGo's text callback, called on the main thread. */
public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}
