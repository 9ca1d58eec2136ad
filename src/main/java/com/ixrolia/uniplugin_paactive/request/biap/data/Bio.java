/*
 * Sends one liveness check. The image is Base64-encoded into a JSON body, the body's SHA-256
 * digest is signed into the headers, and the body is posted asynchronously to the base URL plus
 * METHOD_BIO. initBody must run before the request is built, because it sets both mBodyJson and,
 * through generateHeader, mHeaders. The reply is copied into instance fields and then passed to
 * the listener, which also hears about rejected input.
 */
package com.ixrolia.uniplugin_paactive.request.biap.data;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ixrolia.uniplugin_paactive.request.biap.common.ApiConstants;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnFaceBioListener;
import com.ixrolia.uniplugin_paactive.request.biap.encrycpt.BiapEncrypt;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 亚太活体检测
 */
public class Bio {

    /**
     * -1 marks a call whose reply gave no readable integer code.
     */
    private int mCode = -1;//平安代码转化
    private String mAppId;
    private String mUrl;
    private String mAppKey;
    private String mMsg;//平安:返回说明
    private HttpHeaders mHeaders;
    private JSONObject mBodyJson;
    private float mBioScore;
    private boolean mIsAlive;
    private boolean mHasFace;

    public void bio(byte[] image,
                    String appId,
                    String appKey,
                    String serverUrl,
                    String callbackTag,
                    OnFaceBioListener listener) {
        if (image == null || TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(appKey) || TextUtils.isEmpty(serverUrl) || listener == null) {
            mMsg = "paramts can't be null";
            if (listener != null) {
                listener.onBio(callbackTag, -1, mMsg, 0, false, false);
            }
            return;
        }

        // These are reset before each request, so a reply that fails to parse reports 0/false, -1
        // and no message rather than the previous call's result.
        mBioScore = 0;
        mIsAlive = false;
        mHasFace = false;
        mCode = -1;
        mMsg = null;
        mUrl = serverUrl;
        mAppId = appId;
        mAppKey = appKey;
        // Builds mBodyJson and mHeaders, which the request below reads. Building the request first
        // would post null or stale values.
        initBody(image);

        PostRequest<String> postRequest = OkGo.<String>post(mUrl + ApiConstants.METHOD_BIO)
                .tag("Bio")
                .headers(mHeaders)
                .upJson(mBodyJson);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when code is missing or not numeric, which leaves mCode at -1
                    // and skips the rest, but the listener below is still called.
                    mCode = jsonObject.getInt("code");
                    mMsg = jsonObject.optString("msg");
                    // Result fields are read only for code 0. Any other code reports the message
                    // with score 0 and both flags false. Example: code 0 with is_alive true,
                    // have_face true and bio_score "0.93" reports 0.93f. If have_face is missing,
                    // mIsAlive may already be set while mBioScore stays 0.
                    if (mCode == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        mIsAlive = jsonObject.getBoolean("is_alive");
                        mHasFace = jsonObject.getBoolean("have_face");
                        // getString also turns a numeric JSON value into text, so a score sent
                        // either as a string or as a number parses.
                        String str = jsonObject.getString("bio_score");
                        mBioScore = Float.parseFloat(str);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onBio(callbackTag, mCode, mMsg, mBioScore, mIsAlive, mHasFace);
            }

            @Override
            public void onError(Response<String> response) {
                // Only code is taken from an error body, so mMsg stays null and the score and
                // flags keep their reset values.
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    mCode = jsonObject.getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onBio(callbackTag, mCode, mMsg, mBioScore, mIsAlive, mHasFace);
            }
        });
    }

    private JSONObject initBody(byte[] img1) {
        // Base64.DEFAULT inserts line breaks into longer output, and they are sent and hashed as
        // part of file.data.
        String imgString1 = Base64.encodeToString(img1, Base64.DEFAULT);
        // person_id is the current time in milliseconds as text, so two calls in the same
        // millisecond share it. request_id below is a fresh UUID each time.
        String personId = Long.toString(System.currentTimeMillis());
        JSONObject device;
        JSONObject file;
        try {
            mBodyJson = new JSONObject();
            device = new JSONObject();
            file = new JSONObject();
            device.put("model", Build.MODEL);
            device.put("version", Build.VERSION.RELEASE);
            device.put("plat", "1");

            file.put("type", "jpg");
            file.put("data", imgString1);

            mBodyJson.put("request_id", UUID.randomUUID());
            mBodyJson.put("device", device);
            mBodyJson.put("person_id", personId);
            mBodyJson.put("file", file);
            // The digest covers this exact serialization, so mBodyJson must not change before it
            // is posted.
            generateHeader(mBodyJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mBodyJson;
    }

    // 请求头签名基于请求体的 SHA-256 摘要
    private void generateHeader(String bodyJson) {
        // The body is hashed first because the signature takes the digest as input, not the body.
        String bodySHA256 = BiapEncrypt.SHA(bodyJson, "SHA-256");
        String timestamp = Long.toString(System.currentTimeMillis());
        String sign;

        mHeaders = new HttpHeaders();
        mHeaders.put("Content-Type", "application/json;charset=utf-8");
        mHeaders.put("X-Appid", mAppId);
        mHeaders.put("X-Deviceid", "zduni");
        mHeaders.put("X-Timestamp", timestamp);
        // The signature covers the four headers present at this point, with an empty third
        // argument. Authorization is added afterwards, so it is not part of the signed header map.
        sign = BiapEncrypt.getSign(ApiConstants.POST, ApiConstants.METHOD_BIO,
                "", mHeaders.headersMap, bodySHA256, mAppKey);
        mHeaders.put("Authorization", sign.toLowerCase());

    }

}
