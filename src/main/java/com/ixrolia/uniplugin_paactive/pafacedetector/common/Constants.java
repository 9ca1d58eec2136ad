/*
 * Shared constants: key strings for passing user and file settings, storage paths under the
 * external storage root, and an authorization endpoint address.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.common;

import android.os.Environment;

import java.io.File;

public class Constants {
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String IS_SAVE_YUV = "SaveYuv";
    public static final String FILE_NAME = "FileName";

    /**
     * Each path is computed once, when the class loads, from the external storage directory at
     * that time.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"pinganbio";
    public static final String FILE_COMPRESS_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+ "1.0.0/compress";

    /**
     * This is not final, so other code can replace the address at runtime.
     */
    public static  String AUTH_URL = "https://biap-dev-auth.pingan.com/dev-auth-web/biap/device/v2/activeDeviceAuthInfo";

}
