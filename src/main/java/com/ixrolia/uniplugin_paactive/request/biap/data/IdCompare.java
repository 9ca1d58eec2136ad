/*
 * Sends one check of a face image against a name and ID number and hands back a similarity plus
 * three threshold scores. idCompare validates its input, resets the results, builds the signed
 * body and headers in initBody and generateHeader, then posts asynchronously to the base URL plus
 * METHOD_ID_COMPARE. Unlike Bio and Compare, the success callback reads code with optInt and
 * parses data whatever the code is. A reply lacking code therefore reports 0, and one lacking data
 * reports zero scores.
 */
package com.ixrolia.uniplugin_paactive.request.biap.data;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ixrolia.uniplugin_paactive.request.biap.common.ApiConstants;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnIdCompareListener;
import com.ixrolia.uniplugin_paactive.request.biap.encrycpt.BiapEncrypt;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCompare {
    /**
     * Starts at -1 for each call. On success, optInt turns a missing code into 0 rather than
     * leaving -1.
     */
    private int mCode = -1;
    private String mAppId;
    private String mUrl;
    private String mAppKey;
    private String mMsg;
    private HttpHeaders mHeaders;
    private JSONObject mBodyJson;
    /**
     * All four scores stay 0 unless data and its ref_thres object are both present.
     */
    private float compareScore;
    private float thresScore3;
    private float thresScore4;
    private float thresScore5;

    public void idCompare(byte[] image,
                            String name,
                            String idCard,
                            String appId,
                            String appKey,
                            String serverUrl,
                            String callbackTag,
                            OnIdCompareListener listener) {
        // name and idCard are required as well as the image, account values and URL. If any is
        // missing, the request is not sent.
        if (image == null ||
                TextUtils.isEmpty(name) ||
                TextUtils.isEmpty(idCard) ||
                TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(appKey) ||
                TextUtils.isEmpty(serverUrl) ||
                listener == null) {
            mMsg = "paramts can't be null";
            if (listener != null) {
                listener.onIdCompare(callbackTag, -1, mMsg, 0, 0, 0, 0);
            }
            return;
        }

        // These are cleared only after the guard passes, so a rejected call leaves the previous
        // reply's scores in the fields.
        compareScore = 0;
        thresScore3 = 0;
        thresScore4 = 0;
        thresScore5 = 0;
        mCode = -1;
        mMsg = null;
        mUrl = serverUrl;
        mAppId = appId;
        mAppKey = appKey;

        // Sets mBodyJson and mHeaders, and the request below depends on both.
        initBody(image, name, idCard);
        PostRequest<String> postRequest = OkGo.<String>post(mUrl + ApiConstants.METHOD_ID_COMPARE)
                .tag("Bio")
                .headers(mHeaders)
                .upJson(mBodyJson);

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    // Neither lookup throws: a missing code gives 0 and a missing msg gives an
                    // empty string.
                    mCode = jsonObject.optInt("code");
                    mMsg = jsonObject.optString("msg");

                    // getJSONObject throws when data or ref_thres is absent, which skips all
                    // parsing so every score stays 0. The listener still gets the code and
                    // message.
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    String str = jsonData.optString("similarity", "0");
                    JSONObject jsonScores = jsonData.getJSONObject("ref_thres");
                    // Missing threshold keys default to "0" and so parse to 0f.
                    String threStr3 = jsonScores.optString("1e-3", "0");
                    String threStr4 = jsonScores.optString("1e-4", "0");
                    String threStr5 = jsonScores.optString("1e-5", "0");

                    // Parsing starts only after every lookup has succeeded. Example: similarity
                    // "0.91" with thresholds "0.5", "0.6" and "0.7" reports 0.91f, 0.5f, 0.6f and
                    // 0.7f. A non-numeric value stops the chain, leaving earlier scores set and
                    // later ones at 0.
                    compareScore = Float.parseFloat(str);
                    thresScore3 = Float.parseFloat(threStr3);
                    thresScore4 = Float.parseFloat(threStr4);
                    thresScore5 = Float.parseFloat(threStr5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onIdCompare(callbackTag, mCode, mMsg, compareScore, thresScore3, thresScore4, thresScore5);
            }

            @Override
            public void onError(Response<String> response) {
                try {
                    // Only the code is read from an error body, so the message and scores keep
                    // their reset values.
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    mCode = jsonObject.getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onIdCompare(callbackTag, mCode, mMsg, compareScore, thresScore3, thresScore4, thresScore5);
            }
        });
    }

    private JSONObject initBody(byte[] image, String name,  String idCard) {
        // Base64.DEFAULT inserts line breaks into longer output, and they become part of
        // file.data.
        String imgBase64 = Base64.encodeToString(image, Base64.DEFAULT);
        JSONObject device;
        JSONObject file;
        try {
            mBodyJson = new JSONObject();
            device = new JSONObject();
            file = new JSONObject();
            device.put("model", Build.MODEL);
            device.put("version", Build.VERSION.RELEASE);
            device.put("plat", "1");

            file.put("data", imgBase64);
            file.put("type", "jpg");

            mBodyJson.put("request_id", UUID.randomUUID());
            mBodyJson.put("device", device);
            // person_id here is the ID number passed in, not a timestamp as in Bio and Compare,
            // and person_name carries the name.
            mBodyJson.put("person_id", idCard);
            mBodyJson.put("agreement_id", "A1");
            mBodyJson.put("bio", true);
            mBodyJson.put("person_name", name);
            mBodyJson.put("file", file);
            // The digest covers this text, so mBodyJson must stay unchanged until it is posted.
            generateHeader(mBodyJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mBodyJson;
    }

    // 请求头签名基于请求体的 SHA-256 摘要
    private void generateHeader(String bodyJson) {
        String bodySHA256 = BiapEncrypt.SHA(bodyJson, "SHA-256");
        String timestamp = Long.toString(System.currentTimeMillis());
        String sign;

        mHeaders = new HttpHeaders();
        mHeaders.put("Content-Type", "application/json;charset=utf-8");
        mHeaders.put("X-Appid", mAppId);
        mHeaders.put("X-Deviceid", "zduni");
        mHeaders.put("X-Timestamp", timestamp);
        // The signature uses the ID-comparison path over the four headers set so far.
        // Authorization is added afterwards and is not in the signed map.
        sign = BiapEncrypt.getSign(ApiConstants.POST, ApiConstants.METHOD_ID_COMPARE,
                "", mHeaders.headersMap, bodySHA256, mAppKey);
        mHeaders.put("Authorization", sign.toLowerCase());

    }
}
