/*
 * Sends one comparison of two face images and hands the similarity and reference threshold to the
 * listener. faceCompare checks its input, resets the result fields and calls initBody, which
 * builds mBodyJson and signs mHeaders through generateHeader. It then posts asynchronously to the
 * base URL plus METHOD_FACE_COMPARE. The callback writes the reply into instance fields before
 * calling the listener, so a reused Compare keeps the last reply's values until the next call
 * resets them.
 */
package com.ixrolia.uniplugin_paactive.request.biap.data;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ixrolia.uniplugin_paactive.request.biap.common.ApiConstants;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnFaceCompareListener;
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
 * 描述: 亚太人脸比对
 */
public class Compare {
    /**
     * -1 unless a reply supplied an integer code.
     */
    private int mCode = -1;
    private String mAppId;
    private String mUrl;
    private String mAppKey;
    private String mMsg;
    private HttpHeaders mHeaders;
    private JSONObject mBodyJson;
    /**
     * Both scores are 0 unless a code-0 reply carried data that parses.
     */
    private float mSimilarity;
    private float mRefThres;

    public void faceCompare(byte[] image1,
                            byte[] image2,
                            String appId,
                            String appKey,
                            String serverUrl,
                            String callbackTag,
                            OnFaceCompareListener listener) {
        // Both images are required. A given listener is called once on this path and the
        // method returns without sending.
        if (image1 == null || image2 == null ||
                 TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(appKey) || listener == null) {
            mMsg = "paramts can't be null";
            if (listener != null) {
                listener.onFaceCompare(callbackTag, -1, mMsg, 0, 0);
            }
            return;
        }

        // The reset happens only after the guard passes, so a rejected call leaves the previous
        // reply's scores and code in place and changes only mMsg.
        mUrl = serverUrl;
        mAppId = appId;
        mAppKey = appKey;
        mSimilarity = 0;
        mRefThres = 0;
        mCode = -1;
        mMsg = null;

        // Must run before the request is built, because it creates the mBodyJson and mHeaders used
        // below.
        initBody(image1, image2);
        PostRequest<String> postRequest = OkGo.<String>post(mUrl + ApiConstants.METHOD_FACE_COMPARE)
                .tag("Compare")
                .headers(mHeaders)
                .upJson(mBodyJson);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    mCode = jsonObject.getInt("code");
                    // getString throws if msg is missing. mCode is already set by then, so the
                    // listener gets that code with a null message and zero scores.
                    mMsg = jsonObject.getString("msg");
                    // Only code 0 reads data. Example: similarity "0.78" and ref_thres "0.65"
                    // become 0.78f and 0.65f. If ref_thres is missing or fails to parse,
                    // mSimilarity is already set and mRefThres stays 0.
                    if (mCode == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        String str = jsonObject.getString("similarity");
                        mSimilarity = Float.parseFloat(str);

                        str = jsonObject.getString("ref_thres");
                        mRefThres = Float.parseFloat(str);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onFaceCompare(callbackTag, mCode, mMsg, mSimilarity, mRefThres);
            }

            @Override
            public void onError(Response<String> response) {
                try {
                    // The error body supplies at most the code, and mMsg remains null from the
                    // reset.
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    mCode = jsonObject.getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onFaceCompare(callbackTag, mCode, mMsg, mSimilarity, mRefThres);
            }
        });

    }

    private JSONObject initBody(byte[] img1, byte[] img2) {
        // Each image is encoded separately and goes into file1 and file2 in argument order. Longer
        // output contains line breaks from Base64.DEFAULT.
        String imgString1 = Base64.encodeToString(img1, Base64.DEFAULT);
        String imgString2 = Base64.encodeToString(img2, Base64.DEFAULT);
        String personId = Long.toString(System.currentTimeMillis());
        JSONObject device;
        JSONObject file1;
        JSONObject file2;
        try {
            mBodyJson = new JSONObject();
            device = new JSONObject();
            file1 = new JSONObject();
            file2 = new JSONObject();
            device.put("model", Build.MODEL);
            device.put("version", Build.VERSION.RELEASE);
            device.put("plat", "1");

            file1.put("type", "jpg");
            file1.put("data", imgString1);

            file2.put("type", "jpg");
            file2.put("data", imgString2);

            mBodyJson.put("request_id", UUID.randomUUID());
            mBodyJson.put("device", device);
            mBodyJson.put("person_id", personId);
            mBodyJson.put("file1", file1);
            mBodyJson.put("file2", file2);
            // The digest is taken from this serialization, so mBodyJson must not change before it
            // is posted.
            generateHeader(mBodyJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mBodyJson;
    }

    // 请求头签名基于请求体的 SHA-256 摘要
    private void generateHeader(String bodyJson) {
        // Hashing comes before the headers are built because the signature takes the digest as
        // input.
        String bodySHA256 = BiapEncrypt.SHA(bodyJson, "SHA-256");
        String timestamp = Long.toString(System.currentTimeMillis());
        String sign;

        mHeaders = new HttpHeaders();
        mHeaders.put("Content-Type", "application/json;charset=utf-8");
        mHeaders.put("X-Appid", mAppId);
        mHeaders.put("X-Deviceid", "zduni");
        mHeaders.put("X-Timestamp", timestamp);
        // The signature uses the comparison path, not the full URL, over the four headers set so
        // far. Authorization is added after and is not in the signed map.
        sign = BiapEncrypt.getSign(ApiConstants.POST, ApiConstants.METHOD_FACE_COMPARE,
                "", mHeaders.headersMap, bodySHA256, mAppKey);
        mHeaders.put("Authorization", sign.toLowerCase());

    }

}
