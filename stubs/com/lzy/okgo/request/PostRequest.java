package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Working replacement for OkGo's POST request on OkHttp: the given headers, the JSON text as the body,
 * and the reply handed to the callback on the main thread.
 */
public class PostRequest<T> {
    private static final MediaType JSON = MediaType.get("application/json;charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request.Builder builder;
    private RequestBody body = RequestBody.create(JSON, "");

    public PostRequest(String url) {
        builder = new Request.Builder().url(url);
    }

    public PostRequest<T> tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public PostRequest<T> headers(HttpHeaders headers) {
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return this;
    }

    public PostRequest<T> upJson(JSONObject json) {
        body = RequestBody.create(JSON, json.toString());
        return this;
    }

    /** onSuccess for a 2xx reply; onError for any other reply (its body readable) or a failed call. */
    public void execute(final StringCallback callback) {
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.post(body).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A failed call reaches onError with nothing but a null body; OkGo's own Response
                // also carries the exception and the raw call, which this stub drops.
                deliver(call, callback, new Response<String>(null), false);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) throws IOException {
                String text = response.body().string();
                deliver(call, callback, new Response<>(text), response.isSuccessful());
            }
        });
    }

    private static void deliver(final Call call, final StringCallback callback, final Response<String> response,
                                final boolean success) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
