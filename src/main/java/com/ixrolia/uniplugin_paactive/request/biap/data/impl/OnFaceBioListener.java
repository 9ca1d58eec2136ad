/*
 * Delivers a liveness check's tag, code, message, score and face flags.
 */
package com.ixrolia.uniplugin_paactive.request.biap.data.impl;

/**
 * 活体检测结果：code 0 为成功，-1 为未取得结果。
 */
public interface OnFaceBioListener {
    void onBio(String tag, int code, String msg, float bioScore, boolean isAlive, boolean hasFace);
}
