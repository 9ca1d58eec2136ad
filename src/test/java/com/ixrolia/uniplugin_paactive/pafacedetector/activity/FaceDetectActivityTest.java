/*
 * Drives FaceDetectActivity through its start, dialogs, countdown and detector callbacks, against
 * one local BiapServer shared by the class. Each test builds the screen with a front camera and
 * the same extras. It then either moves the main looper forward in time or calls the detector
 * listener directly, as the detection library would. Service replies arrive on other threads, so
 * those tests poll with waitFor.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrolia.uniplugin_paactive.R;
import com.ixrolia.uniplugin_paactive.TestSupport;
import com.ixrolia.uniplugin_paactive.pafacedetector.App;
import com.ixrolia.uniplugin_paactive.pafacedetector.cameraview.surfaceview.CameraSurfaceView;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.SoundPlayUtils;
import com.ixrolia.uniplugin_paactive.request.biap.Biap;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {
    private ActivityController<FaceDetectActivity> controller;
    private FaceDetectActivity activity;
    private File saveDir;

    /**
     * TestSupport starts the server only once per JVM and registers one person whose photo is the
     * uninverted test face.
     */
    @BeforeClass
    public static void service() throws Exception {
        TestSupport.service();
    }

    @Before
    public void open() throws Exception {
        TestSupport.frontCamera();
        saveDir = new File(App.getApplication().getCacheDir(), "faces");
        // The same extras the module puts on its intent; savePath sends saved images into the
        // cache directory.
        Intent intent = new Intent(App.getApplication(), FaceDetectActivity.class)
                .putExtra("title", "人脸核验").putExtra("subTitle", "请正对屏幕")
                .putExtra("userName", TestSupport.NAME).putExtra("userId", TestSupport.ID)
                .putExtra("action", new ArrayList<>(Arrays.asList("eye", "mouth")))
                .putExtra("savePath", saveDir.getPath());
        controller = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup();
        activity = controller.get();
        // The licence is tried on a thread of its own; the stand-in refuses at once.
        Thread.sleep(100);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString();
    }

    /**
     * Idling after the click runs what the button posted, so the next state is in place when the
     * test looks.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertBack() {
        assertTrue(activity.isFinishing());
        assertEquals(1111, shadowOf(activity).getResultCode());
        assertEquals("back", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    private static boolean played(int resId) {
        SoundPool pool = ReflectionHelpers.getStaticField(SoundPlayUtils.class, "mSoundPlayer");
        return shadowOf(pool).wasResourcePlayed(resId);
    }

    @Test
    public void opensWithTitlesPreviewAndInitErrorWhoseExitGoesBack() {
        assertEquals("人脸核验", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("请正对屏幕", ((TextView) activity.findViewById(R.id.tv_subtitle)).getText().toString());
        CameraSurfaceView preview = (CameraSurfaceView) ((FrameLayout) activity.findViewById(R.id.fl_preview)).getChildAt(0);
        Camera camera = ReflectionHelpers.getField(preview, "mCamera");
        // The camera opens during setup, but preview waits for a delayed start on the main looper.
        assertFalse(shadowOf(camera).isPreviewing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(TestSupport.frame(false).frame);
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "previewCount"));
        // The licence request has already failed, so the delayed start shows the initialisation
        // error.
        assertEquals("初始化错误,请检查网络", dialogText());
        click(R.id.tv_exit);
        assertBack();
    }

    @Test
    public void pauseHoldsTheStartAndResumeKeepsTheOneOpenDialog() {
        // A pause before the delayed start keeps anything from showing even a second later.
        // Resuming shows the dialog, and a further pause and resume leaves exactly one.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("初始化错误,请检查网络", dialogText());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backButtonGoesBack() {
        activity.findViewById(R.id.iv_back).performClick();
        assertBack();
    }

    @Test
    public void countdownRunningOutShowsTimeout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Restart starts the countdown: five seconds later it reads 10, and after eleven more it
        // reads 0 with the timeout dialog and prompt 16.
        click(R.id.tv_re_start);
        TextView time = activity.findViewById(R.id.tv_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("10", time.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("操作超时", dialogText());
        assertTrue(played(R.raw.prompt_16));
        assertEquals("0", time.getText().toString());
    }

    private OnPaFaceDetectorListener detector() {
        return activity.onPaFaceDetectorListener;
    }

    private String prompt() {
        return ((TextView) activity.findViewById(R.id.tv_blink_time)).getText().toString();
    }

    @Test
    public void runBehindLicenceFinishesWithValuesAndImages() throws Exception {
        // Tip 1016 shows the face-the-camera prompt with sound 1; after tip 1020, motion 2000 asks
        // for a blink with sound 2 and starts the animation.
        detector().onDetectTips(1016);
        assertEquals("请正对摄像头", prompt());
        assertTrue(played(R.raw.prompt_1));
        detector().onDetectTips(1020);
        detector().onDetectMotionType(2000);
        assertEquals("请缓慢眨眼", prompt());
        assertTrue(played(R.raw.prompt_2));
        ImageView animal = activity.findViewById(R.id.animal);
        assertTrue(((AnimationDrawable) animal.getBackground()).isRunning());

        PaFaceDetectFrame eye = TestSupport.frame(false);
        PaFaceDetectFrame face = TestSupport.frame(false);
        detector().onDetectMotionDone(2000, eye);
        detector().onDetectComplete(1022, face);
        assertSame(eye, App.getAceEyeFaceInfo());
        assertSame(face, App.getAceFaceInfo());
        // The comparison replies come back on other threads, so the looper runs until the screen
        // finishes.
        TestSupport.waitFor(() -> activity.isFinishing());

        assertEquals(1112, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("finish", result.getStringExtra("result"));
        assertEquals("640*480", result.getStringExtra("txcc"));
        // These come from the test frame: rectX,rectY 8,6, rectW,rectH 40,30, brightness 130.5 and
        // blurness 0.25.
        assertEquals("8,6", result.getStringExtra("rlzb"));
        assertEquals("40,30", result.getStringExtra("rlkg"));
        assertEquals("130.5", result.getStringExtra("txld"));
        assertEquals("0.25", result.getStringExtra("txmh"));
        assertEquals("1.0", result.getStringExtra("htfs"));
        // The uninverted face matches the registered photo, so its score reaches the middle
        // threshold of 70.
        assertTrue(Float.parseFloat(result.getStringExtra("score")) >= 70);
        assertEquals("60.0", result.getStringExtra("thresScore3"));
        assertEquals("70.0", result.getStringExtra("thresScore4"));
        assertEquals("80.0", result.getStringExtra("thresScore5"));
        File main = new File(result.getStringExtra("filePath"));
        assertEquals(saveDir, main.getParentFile());
        assertTrue(main.isFile());
        assertTrue(new File(saveDir, main.getName().replace(".jpg", "眨眼.jpg")).isFile());
        // Sizes under 1024 bytes are formatted with two decimals and B, so a 900-byte file gives
        // 900.00B.
        assertEquals(main.length() + ".00B", result.getStringExtra("txdx"));
    }

    /**
     * A failed run shows a dialog and leaves the screen open; the dialog's tip text is returned
     * for checking.
     */
    private String failedRun(PaFaceDetectFrame face) throws Exception {
        detector().onDetectComplete(1022, face);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(activity.isFinishing());
        return dialogText();
    }

    @Test
    public void failedCompletionShowsItsType() {
        detector().onDetectComplete(1, TestSupport.frame(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("识别失败[1]", dialogText());
    }

    @Test
    public void anotherFaceFailsTheThresholdOfTheIdComparison() throws Exception {
        // The inverted face differs from the registered photo, so the score falls below 70, shown
        // as score/70.
        String text = failedRun(TestSupport.frame(true));
        assertTrue(text, text.matches("人证比对异常\\[\\d+/70]"));
    }

    @Test
    public void failedLivenessReplyShowsItsCode() throws Exception {
        // Signing with a key other than the server's makes the request fail, and the returned code
        // 40101 is shown.
        Biap.getInstance().setConfig("placeholder-biap-appid", "another-key", true);
        assertEquals("识别失败[40101]", failedRun(TestSupport.frame(false)));
    }

    @Test
    public void unknownPersonShowsTheErrorMessageOfItsCode() throws Exception {
        ReflectionHelpers.setField(activity, "userId", "000000000000000000");
        assertEquals("姓名或身份证不通过", failedRun(TestSupport.frame(false)));
    }

    @Test
    public void missingIdAfterAPassShowsTheUnknownErrorOfMinusOne() throws Exception {
        final Integer[] passed = {null};
        // First confirms that the server passes the registered person with code 0, so the later
        // failure comes from the null userId alone.
        Biap.getInstance().idCompare(TestSupport.jpeg(false), TestSupport.NAME, TestSupport.ID, "id",
                (tag, code, msg, score, t3, t4, t5) -> passed[0] = code);
        TestSupport.waitFor(() -> passed[0] != null);
        assertEquals(0, (int) passed[0]);
        ReflectionHelpers.setField(activity, "userId", null);
        assertEquals("-1未知错误", failedRun(TestSupport.frame(false)));
    }

    @Test
    public void errorMessagesGoByTheHundreds() {
        // Texts go by the code's hundreds (400, 402, 403, 404, 405), some ending in a space; 50000
        // matches none and falls back to the code followed by 未知错误.
        int[] codes = {40001, 40299, 40300, 40404, 40500, 50000};
        String[] texts = {"认证对比异常", "人脸检测不通过", "照片质量不通过", "识别失败 ", "身份证地图问题 ", "50000未知错误"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(texts[i], ReflectionHelpers.callInstanceMethod(activity, "getErrorMsg",
                    ClassParameter.from(int.class, codes[i])));
        }
    }

    @Test
    public void attackAndShakeTipsStopForADialogWhoseButtonRestarts() {
        // Tips 1018 and 1026 each open an AlertDialog titled for that tip, and its negative button
        // dismisses it before the next tip.
        for (int tip : new int[]{1018, 1026}) {
            detector().onDetectTips(tip);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(tip == 1018 ? "非连续攻击" : "请不要摇头", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }
}
