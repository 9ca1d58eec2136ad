/*
 * Delivers a face comparison's tag, code, message, similarity and threshold.
 */
package com.ixrolia.uniplugin_paactive.request.biap.data.impl;

/**
 * 人脸比对结果：相似度与参考阈值。
 */
public interface OnFaceCompareListener {
    void onFaceCompare(String tag, int code, String msg, float similarity, float refThres);
}
