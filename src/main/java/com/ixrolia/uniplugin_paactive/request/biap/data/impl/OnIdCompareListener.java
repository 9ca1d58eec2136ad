/*
 * Delivers an ID comparison's tag, code, message, score and three thresholds.
 */
package com.ixrolia.uniplugin_paactive.request.biap.data.impl;

/**
 * 活体比照结果：相似度与 1e-3、1e-4、1e-5 三个阈值。
 */
public interface OnIdCompareListener {
    void onIdCompare(String tag, int code, String msg, float score, float thresScore3, float thresScore4, float thresScore5);
}
