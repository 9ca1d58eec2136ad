package com.ixrolia.uniplugin_paactive.pafacedetector.cameraview.surfaceview;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.ixrolia.uniplugin_paactive.pafacedetector.cameraview.impl.PreviewCallback;

import java.io.IOException;

/**
 * Camera preview on android.hardware.Camera: shows the preview and hands each frame (NV21) to the
 * PreviewCallback.
 */
public class CameraSurfaceView extends SurfaceView implements Camera.PreviewCallback {
    private Camera mCamera;
    private int mCameraMode;
    private int mCameraOri;
    private int mCameraWidth;
    private int mCameraHeight;
    private PreviewCallback mPreviewCallback;

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public void initPreview(FrameLayout frameLayout, FrameLayout.LayoutParams lp) {
        frameLayout.addView(this, lp);
    }

    public void setPreviewCallback(PreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
    }

    /**
     * Opens the front camera when there is one, else the first; false when none opens. A camera that
     * is already open stays in use.
     */
    public boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e("CameraSurfaceView", "camera " + cameraId + " did not open", e);
            return false;
        }
        Camera.getCameraInfo(cameraId, info);
        mCameraMode = info.facing;
        mCameraOri = info.orientation;
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mCameraWidth = size.width;
        mCameraHeight = size.height;
        // A front camera's preview is mirrored, so it turns the other way to stand upright.
        mCamera.setDisplayOrientation(mCameraMode == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - mCameraOri) % 360 : mCameraOri);
        mCamera.setPreviewCallback(this);
        return true;
    }

    public void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.e("CameraSurfaceView", "no preview surface", e);
        }
        mCamera.startPreview();
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void release() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewCallback != null) {
            mPreviewCallback.onPreviewFrame(data);
        }
    }

    /**
     * The camera's facing, Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    public int getCameraMode() {
        return mCameraMode;
    }

    /**
     * The clockwise rotation, in degrees, that a frame needs to stand upright.
     */
    public int getCameraOri() {
        return mCameraOri;
    }

    public int getCameraWidth() {
        return mCameraWidth;
    }

    public int getCameraHeight() {
        return mCameraHeight;
    }
}
