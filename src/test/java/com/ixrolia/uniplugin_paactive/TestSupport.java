package com.ixrolia.uniplugin_paactive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.BiapServer;

/** The stand-in service on loopback, the camera, test faces and waiting for replies. */
public final class TestSupport {
    public static final String ID = "110101199001011234";
    public static final String NAME = "张三";
    public static final int W = 64;
    public static final int H = 48;
    private static BiapServer server;

    /** Starts the stand-in service once, with the manifest's pair and one person; sets biap.url. */
    public static void service() throws IOException {
        if (server == null) {
            server = new BiapServer(0, "placeholder-biap-appid", "placeholder-biap-appkey");
            server.register(ID, NAME, jpeg(false));
            server.start();
            System.setProperty("biap.url", server.getUrl());
        }
    }

    public static void frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A face: dark left half, bright right half; inverted swaps them. */
    private static int grey(int x, boolean inverted) {
        return (x < W / 2) != inverted ? 40 : 220;
    }

    public static byte[] jpeg(boolean inverted) throws IOException {
        BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int g = grey(x, inverted);
                image.setRGB(x, y, g << 16 | g << 8 | g);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The face as the detector hands it on: an NV21 camera frame with its box and quality values. */
    public static PaFaceDetectFrame frame(boolean inverted) {
        PaFaceDetectFrame frame = new PaFaceDetectFrame();
        frame.frame = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(frame.frame, (byte) 128);
        for (int i = 0; i < W * H; i++) {
            frame.frame[i] = (byte) grey(i % W, inverted);
        }
        frame.frmaeWidth = W;
        frame.frameHeight = H;
        frame.rectX = 8;
        frame.rectY = 6;
        frame.rectW = 40;
        frame.rectH = 30;
        frame.brightness = 130.5f;
        frame.blurness = 0.25f;
        return frame;
    }

    /** Runs the main looper until the condition holds, while replies come in from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
