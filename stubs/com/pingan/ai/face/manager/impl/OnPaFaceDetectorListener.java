package com.pingan.ai.face.manager.impl;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

/** Stand-in for the face-detection SDK's listener: what the engine reports while it detects. */
public interface OnPaFaceDetectorListener {
    void onDetectFaceInfo(int type, PaFaceDetectFrame frame);

    void onDetectTips(int tip);

    void onDetectMotionType(int type);

    void onDetectComplete(int type, PaFaceDetectFrame frame);

    void onDetectMotionDone(int type, PaFaceDetectFrame frame);
}
