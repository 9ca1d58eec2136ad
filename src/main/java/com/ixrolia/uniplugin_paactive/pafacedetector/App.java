/*
 * An Application subclass that keeps a static reference to itself. It also keeps static slots for
 * face detection frames (whole face, eye, mouth, head, left and right head) and a boolean flag, so
 * screens can share frames without passing them in Intents. onCreate stores the instance, installs
 * the crash handler, configures Biap with the app id and key read from manifest meta-data, and
 * initialises sounds. Each setter overwrites its slot, and each getter returns null until its
 * setter has run.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixrolia.uniplugin_paactive.pafacedetector.utils.SoundPlayUtils;
import com.ixrolia.uniplugin_paactive.request.biap.Biap;
import com.pingan.ai.face.entity.PaFaceDetectFrame;

import io.dcloud.application.DCloudApplication;

public class App extends DCloudApplication {
    /**
     * Set in onCreate, so getApplication returns null before the application has been created.
     */
    private static App sInstance;
    //人脸检测的结果
    private static PaFaceDetectFrame faceInfo, eyeFaceInfo, mouthFaceInfo;
    private static PaFaceDetectFrame leftHeadFaceInfo, rightHeadFaceInfo;
    private static PaFaceDetectFrame headFaceInfo;
    /**
     * Starts as true; read through getTag and changed through setag.
     */
    private static boolean overdue = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other initialisation so that code run from those calls can already
        // reach getApplication.
        sInstance = this;
        //初始化CrashHandler
        CrashHandler.getInstance().init(this);

        //配置biap，appId，appKey 从 meta-data 读取
        Biap.getInstance().setConfig(getMateData("PINGAN_BIAP_APPID"), getMateData("PINGAN_BIAP_APPKEY"), true);
        //初始化声音
        SoundPlayUtils.init(App.this);
    }

    public static App getApplication() {
        return sInstance;
    }

    public static void setAceFaceInfo(PaFaceDetectFrame faceInfo) {
        App.faceInfo = faceInfo;
    }

    public static PaFaceDetectFrame getAceFaceInfo() {
        return faceInfo;
    }

    public static void setAceEyeFaceInfo(PaFaceDetectFrame faceInfo) {
        App.eyeFaceInfo = faceInfo;
    }

    public static PaFaceDetectFrame getAceEyeFaceInfo() {
        return eyeFaceInfo;
    }
    // 读取 AndroidManifest 中的 meta-data
    private String getMateData(String name) {
        String msg;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager
                    .GET_META_DATA);
            msg = appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            msg = "000000000001";
        }
        return msg;
    }

    public static void setAceHeadFaceInfo(PaFaceDetectFrame faceInfo) {
        App.headFaceInfo = faceInfo;
    }
    /**
     * Returns the frame stored by setAceHeadFaceInfo; the getter names don't mirror their setters
     * exactly.
     */
    public static PaFaceDetectFrame getHeadAceFaceInfo() {
        return headFaceInfo;
    }


    public static void setAceMouthFaceInfo(PaFaceDetectFrame mouthFaceInfo) {
        App.mouthFaceInfo = mouthFaceInfo;
    }
    public static PaFaceDetectFrame getMouthAceFaceInfo() {
        return mouthFaceInfo;
    }

    public static void setAceLeftHeadInfo(PaFaceDetectFrame leftHeadFaceInfo) {
        App.leftHeadFaceInfo = leftHeadFaceInfo;
    }
    public static PaFaceDetectFrame getAceLeftHeadInfo() {
        return leftHeadFaceInfo;
    }
    public static void setAceRightHeadInfo(PaFaceDetectFrame rightHeadFaceInfo) {
        App.rightHeadFaceInfo = rightHeadFaceInfo;
    }
    public static PaFaceDetectFrame getAceRightHeadInfo() {
        return rightHeadFaceInfo;
    }

    /**
     * Returns the flag stored in overdue, which setag writes.
     */
    public static boolean getTag() {
        return overdue;
    }
    public static void setag(boolean tag) {
        App.overdue = tag;
    }



}
