/*
 * Turns camera frames, bitmaps and files into the bitmaps and bytes that are saved or sent.
 * getBitmap converts an NV21 frame with integer fixed-point arithmetic, bitmap2Bytes encodes
 * full-quality JPEG, and file2byte reads a whole file.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * Turns an NV21 camera frame into an upright bitmap, rotated clockwise by orientation degrees.
     */
    public static Bitmap getBitmap(int width, int height, byte[] nv21, int orientation) {
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            // The chroma rows follow the width*height luma bytes, one row for each two luma rows;
            // for 64x48, rows 2 and 3 both start at 3072 + 64.
            int uv = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = 1192 * Math.max((nv21[j * width + i] & 0xff) - 16, 0);
                // i & ~1 rounds the column down to even, so each 2x2 block shares one V,U pair,
                // stored V first.
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                // Each channel is clamped to 18 bits and its top 8 bits are shifted into place:
                // luma 128 with neutral chroma gives 1192*112 = 133504, and 133504 >> 10 = 130 in
                // every channel.
                argb[j * width + i] = 0xff000000 | (clamp(y + 1634 * v) << 6 & 0xff0000)
                        | (clamp(y - 833 * v - 400 * u) >> 2 & 0xff00) | (clamp(y + 2066 * u) >> 10 & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // Any multiple of 360, including 0, skips the second bitmap; other angles rotate with
        // filtering.
        if (orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143);
    }

    /**
     * The bitmap as JPEG bytes; null for no bitmap.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * The file's bytes; null when it can't be read.
     */
    public static byte[] file2byte(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
