package com.pingan.ai.face.manager;

import android.content.Context;

import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;

import java.util.List;

/**
 * Plain stand-in for the face-detection SDK's engine, a device engine that can't be had here: it takes
 * every call and detects nothing, and its detector never initialises.
 */
public class PaFaceDetectorManager {
    public static final int CHANGE_TRACKING_MODE = 1;
    private static final PaFaceDetectorManager INSTANCE = new PaFaceDetectorManager();

    public static PaFaceDetectorManager getInstance() {
        return INSTANCE;
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void setMultiMode(int mode) {
    }

    public boolean initFaceDetector(Context context) {
        return false;
    }

    public void setOnFaceDetectorListener(OnPaFaceDetectorListener listener) {
    }

    public void setMotions(List<Integer> motions) {
    }

    public void startFaceDetect() {
    }

    public void stopFaceDetect() {
    }

    public void detectPreviewFrame(int id, byte[] frame, int cameraMode, int ori, int width, int height) {
    }

    public void collectLog() {
    }

    public void release() {
    }
}
