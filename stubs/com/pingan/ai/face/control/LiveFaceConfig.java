package com.pingan.ai.face.control;

/** Plain stand-in for the face-detection SDK's liveness switch. */
public class LiveFaceConfig {
    public static void setPA_Live_Switch(boolean on) {
    }
}
