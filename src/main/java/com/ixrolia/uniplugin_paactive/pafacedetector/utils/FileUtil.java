package com.ixrolia.uniplugin_paactive.pafacedetector.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Writes the bitmap as a JPEG named name into dir, creating dir when missing.
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
