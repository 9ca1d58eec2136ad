/*
 * Lets JavaScript start FaceDetectActivity with options from a JSON object and sends that
 * activity's result back to JavaScript as a JSON map. toFaceDetect has to run first: it saves the
 * callback in a field, copies the options into Intent extras and starts the activity with
 * REQUEST_CODE. onActivityResult then matches that request code and invokes the saved callback.
 */
package com.ixrolia.uniplugin_paactive;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrolia.uniplugin_paactive.pafacedetector.activity.FaceDetectActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;

public class PaActiveWXModule extends WXSDKEngine.DestroyableModule {

    /**
     * Marks the launch so onActivityResult can tell this module's result apart; results with any
     * other code go to super.
     */
    public static int REQUEST_CODE = 1000;
    /**
     * Keys read from the options object; userName and userId are read with literal keys instead.
     */
    public String ACTION = "action";
    public String TITLE = "title";
    public String SUBTITLE = "subTitle";
    public String SAVEPATH = "savePath";
    /**
     * Holds the callback from the latest toFaceDetect call; a later call replaces it, so only the
     * latest caller gets the result.
     */
    public JSCallback callback;

    @Override
    public void destroy() {}

    /**
     * uiThread = true asks Weex to run this on the UI thread.
     */
    @JSMethod(uiThread = true)
        public void toFaceDetect(JSONObject options, JSCallback callback){
        this.callback = callback;
        // The activity is started only when the instance's context is an Activity, because
        // startActivityForResult is an Activity method; otherwise nothing starts and the callback
        // is never invoked.
        if (mWXSDKInstance!=null&&mWXSDKInstance.getContext() instanceof Activity){
            String title = options.getString(TITLE);
            String subTitle = options.getString(SUBTITLE);
            String userName = options.getString("userName");
            String userId = options.getString("userId");
            String savePath = options.getString(SAVEPATH);
            JSONArray actions = options.getJSONArray(ACTION);
            ArrayList<String> list = new ArrayList<>();
            // The null check sits in the loop condition, so a missing "action" array gives an
            // empty list instead of an exception.
            for (int i = 0;actions != null&&i<actions.size();i++){
                String action = actions.getString(i);
                list.add(action);
            }
            Intent intent = new Intent(mWXSDKInstance.getContext(), FaceDetectActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("subTitle",subTitle);
            intent.putExtra("userName",userName);
            intent.putExtra("userId",userId);
            intent.putExtra("action",list);
            intent.putExtra("savePath",savePath);
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent,REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only this module's request code when the data carries a "result" extra; a null
        // data Intent falls through to super.
        if (requestCode == REQUEST_CODE&&data != null&&data.hasExtra("result")){
            String result = data.getStringExtra("result");
            JSONObject map = new JSONObject();
            map.put("result",result);
            // The detail fields are added only for the exact string "finish"; any other result
            // sends a map holding just "result". An extra that is absent is stored as null.
            if ("finish".equals(result)){
                String txcc = data.getStringExtra("txcc");
                String txdx = data.getStringExtra("txdx");
                String rlzb = data.getStringExtra("rlzb");
                String rlkg = data.getStringExtra("rlkg");
                String txld = data.getStringExtra("txld");
                String txmh = data.getStringExtra("txmh");
                String htfs = data.getStringExtra("htfs");
                String score = data.getStringExtra("score");
                String thresScore3 = data.getStringExtra("thresScore3");
                String thresScore4 = data.getStringExtra("thresScore4");
                String thresScore5 = data.getStringExtra("thresScore5");
                String filePath = data.getStringExtra("filePath");
                map.put("txcc",txcc);
                map.put("txdx",txdx);
                map.put("rlzb",rlzb);
                map.put("rlkg",rlkg);
                map.put("txld",txld);
                map.put("txmh",txmh);
                map.put("htfs",htfs);
                map.put("score",score);
                // The three thresScore extras are renamed to the keys "1e-3", "1e-4" and "1e-5" in
                // the map sent to JavaScript.
                map.put("1e-3",thresScore3);
                map.put("1e-4",thresScore4);
                map.put("1e-5",thresScore5);
                map.put("filePath",filePath);
            }
            callback.invoke(map);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
