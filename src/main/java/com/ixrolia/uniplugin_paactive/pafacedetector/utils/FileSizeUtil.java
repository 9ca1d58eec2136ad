package com.ixrolia.uniplugin_paactive.pafacedetector.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

    /**
     * The size of a file, or of all files under a folder, as text in B, KB, MB or GB.
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        double size = getSize(new File(filePath));
        String[] units = {"B", "KB", "MB"};
        for (String unit : units) {
            if (size < 1024) {
                return new DecimalFormat("0.00").format(size) + unit;
            }
            size /= 1024;
        }
        return new DecimalFormat("0.00").format(size) + "GB";
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
