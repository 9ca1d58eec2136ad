package com.pingan.ai.face.entity;

/**
 * Stand-in for the face-detection SDK's frame: the face box, its quality values and the NV21 camera
 * frame it was found in, as the screens read them.
 */
public class PaFaceDetectFrame {
    public int rectX, rectY, rectW, rectH;
    public float brightness, blurness;
    public byte[] frame;
    public int frmaeWidth, frameHeight, frmaeOri;
}
