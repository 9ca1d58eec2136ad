/*
 * Defines a callback that receives camera preview frames as raw bytes.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.cameraview.impl;

public interface PreviewCallback {
    /**
     * Called with the byte data of a single preview frame.
     */
    void onPreviewFrame(byte[] data);
}
