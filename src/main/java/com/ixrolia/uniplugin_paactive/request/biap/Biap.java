/*
 * Holds the account id, key and base URL and forwards each face request to a helper for that kind
 * of request. setConfig must run before any request, because the helpers receive mAppId, mAppKey
 * and mUrl as they are at call time. Before setConfig runs, mAppId is null, so every helper's
 * guard answers -1 without sending. Each helper is created on first use and then reused, so all
 * calls of one kind share one object whose fields are overwritten per call. Results come back only
 * through the listener passed in, together with the caller's callbackTag.
 */
package com.ixrolia.uniplugin_paactive.request.biap;

import com.ixrolia.uniplugin_paactive.request.biap.common.ApiConstants;
import com.ixrolia.uniplugin_paactive.request.biap.data.Bio;
import com.ixrolia.uniplugin_paactive.request.biap.data.Compare;
import com.ixrolia.uniplugin_paactive.request.biap.data.IdCompare;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnFaceBioListener;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnFaceCompareListener;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnIdCompareListener;

/**
 * 描述: 平安开放平台
 */
public class Biap {

    /**
     * These account values are passed unchanged to every helper and stay null until setConfig
     * runs.
     */
    private String mAppId;
    private String mAppKey;
    private String mUrl;
    private static Biap instance;
    private Compare mCompare;
    private Bio mBio;
    private IdCompare idCompare;

    /**
     * The outer test skips the lock once instance exists. The inner test, under the class lock,
     * stops two first callers from each building an instance.
     */
    public static Biap getInstance() {
        if (instance == null) {
            synchronized (Biap.class) {
                if (instance == null) {
                    instance = new Biap();
                }
            }
        }
        return instance;
    }

    /**
     * 设置账号配置
     * @param isProduct true 使用生产地址，false 使用测试地址
     */
    public void setConfig(String appId, String appKey, boolean isProduct){
        mAppId = appId;
        mAppKey = appKey;
        // isProduct picks the base URL, and the property read below can still replace it.
        if(!isProduct) {
            mUrl = ApiConstants.URL_TEST;
        }else{
            mUrl = ApiConstants.URL_PRODUCT;
        }
        // The system property biap.url points the client at another service, such as a stand-in on this machine.
        mUrl = System.getProperty("biap.url", mUrl);
    }

    /**
     * 人脸比对
     */
    public void faceCompare(byte[] image1,
                            byte[] image2,
                            String callbackTag,
                            OnFaceCompareListener listener){
        // The helper is created on the first call and kept, so its fields from the last call stay
        // in place until the next call resets them.
        if(mCompare == null) {
            mCompare = new Compare();
        }
        mCompare.faceCompare(image1, image2, mAppId, mAppKey, mUrl, callbackTag, listener);
    }

    /**
     * 活体检测
     */
    public void bio(byte[] image,
                    String callbackTag,
                    OnFaceBioListener listener){
        if(mBio == null){
            mBio = new Bio();
        }
        mBio.bio(image, mAppId, mAppKey, mUrl, callbackTag, listener);
    }

    /**
     * 活体比照
     */
    public void idCompare(byte[] image,
                          String name,
                          String idCard,
                          String callbackTag,
                          OnIdCompareListener listener){
        if(idCompare == null){
            idCompare = new IdCompare();
        }
        idCompare.idCompare(image, name, idCard, mAppId, mAppKey, mUrl, callbackTag, listener);
    }
}
