/*
 * Drives each screen of the face detector under Robolectric and checks what it shows, what it
 * stores and which screen it starts next. TestSupport.service() runs once before any test. The
 * main-screen tests differ only in whether camera and storage permissions are granted. The result
 * test first puts two frames into App's static fields and swaps Biap's mBio for a recording Bio;
 * only then does it build ResultActivity, which reads those frames during setup and sends the face
 * image through the swapped Bio.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrolia.uniplugin_paactive.R;
import com.ixrolia.uniplugin_paactive.TestSupport;
import com.ixrolia.uniplugin_paactive.pafacedetector.App;
import com.ixrolia.uniplugin_paactive.pafacedetector.common.Constants;
import com.ixrolia.uniplugin_paactive.request.biap.Biap;
import com.ixrolia.uniplugin_paactive.request.biap.data.Bio;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnFaceBioListener;
import com.pingan.ai.face.entity.PaFaceDetectFrame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs once for the whole class, before any activity is built, so every test shares whatever
     * TestSupport.service() sets up.
     */
    @BeforeClass
    public static void service() throws Exception {
        TestSupport.service();
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call pops one intent from the shadow's started-activity queue, so calling it twice
     * checks two different starts. It gives null when nothing was started, and otherwise the
     * target's class name, which the tests compare with Class.getName().
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so click listeners are attached
     * before a test clicks.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenWithPermissionOpensEachScreenAndShowsHiddenTextAfterTenTaps() {
        // Permissions are granted on the application's shadow before the activity is built; the
        // without-permission test skips this step, and its start button then opens no detection
        // screen.
        shadowOf(App.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        // buttons[i] pairs with screens[i] by index. Each click is checked right away, so every
        // started() call pops the intent from that click.
        int[] buttons = {R.id.btn_start, R.id.tv_guide, R.id.setting};
        Class<?>[] screens = {FaceDetectActivity.class, GuideActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
        // After the three clicks, Constants.FILE_DIR must exist as a directory.
        assertTrue(new File(Constants.FILE_DIR).isDirectory());

        // Moves the main looper's clock ten seconds forward, running any delayed main-thread tasks
        // posted up to then before the taps are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View root = main.findViewById(R.id.root_view);
        // Nine taps leave tv_hide gone; the tenth shows it along with the debug-mode hint toast,
        // so the threshold is exactly ten taps.
        for (int i = 0; i < 9; i++) {
            root.performClick();
        }
        assertEquals(View.GONE, main.findViewById(R.id.tv_hide).getVisibility());
        root.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_hide).getVisibility());
        assertEquals("可以点击右上角进入调试模式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenWithoutPermissionOpensNothing() {
        MainActivity main = main();
        // Drops any intents started during setup, so started() sees only what the click started;
        // assertNotEquals also passes when it returns null.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btn_start).performClick();
        assertNotEquals(FaceDetectActivity.class.getName(), started(main));
    }

    @Test
    public void guideShowsTheGuideAndBackCloses() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Expects the guide text as the first child of the content frame, and checks only that it
        // contains the guide sentence.
        TextView shown = (TextView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().contains("请在光线充足处正对摄像头"));
        // Calls onKeyDown directly rather than dispatching the key, and expects the back key to
        // finish the screen.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void settingsKeepOneActionCheckedAndSaveAllSix() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // On fresh preferences all five action boxes start checked. With all of them unchecked,
        // ensure shows the choose-an-action toast, keeps the screen open and writes nothing to the
        // "ACTIONS" preferences.
        int[] actions = {R.id.head, R.id.eye, R.id.mouth, R.id.left_head, R.id.right_head};
        for (int id : actions) {
            CheckBox box = settings.findViewById(id);
            assertTrue(box.isChecked());
            box.setChecked(false);
        }
        settings.findViewById(R.id.ensure).performClick();
        assertEquals("请选择动作", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences stored = App.getApplication().getSharedPreferences("ACTIONS", 0);
        assertTrue(stored.getAll().isEmpty());

        ((CheckBox) settings.findViewById(R.id.mouth)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.open_alive)).setChecked(false);
        // With only mouth checked and open_alive off, ensure finishes the screen and stores six
        // booleans: the five actions plus open_alive. The true defaults passed to getBoolean show
        // that unchecked boxes are stored as false, not left out.
        settings.findViewById(R.id.ensure).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(6, stored.getAll().size());
        assertTrue(stored.getBoolean("mouth", false));
        assertFalse(stored.getBoolean("head", true));
        assertFalse(stored.getBoolean("open_alive", true));

        // A fresh SettingActivity reads the saved values back into its boxes.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CheckBox) settings.findViewById(R.id.mouth)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.open_alive)).isChecked());
    }

    @Test
    public void userInfoNeedsNameAndIdThenOpensDetection() {
        // Name is checked before id: an empty form gives the empty-name toast, a form with only a
        // name gives the empty-id toast, and the screen stays open until both are filled.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        View next = info.findViewById(R.id.tv_next);
        next.performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.et_userName)).setText(TestSupport.NAME);
        next.performClick();
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        ((EditText) info.findViewById(R.id.et_userId)).setText(TestSupport.ID);
        next.performClick();
        // A valid form starts FaceDetectActivity with "userName" and "userId" extras and finishes
        // this screen.
        Intent detect = shadowOf(info).getNextStartedActivity();
        assertEquals(FaceDetectActivity.class.getName(), detect.getComponent().getClassName());
        assertEquals(TestSupport.NAME, detect.getStringExtra("userName"));
        assertEquals(TestSupport.ID, detect.getStringExtra("userId"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void resultShowsTheRunsFaceSavesItAndShowsTheLivenessScore() throws Exception {
        // A camera-sized frame with grain, whose JPEG is over the compressor's 80 kB.
        PaFaceDetectFrame face = TestSupport.frame(false);
        // frmaeWidth is the field's name as it stands. The buffer holds 640*480*3/2 = 460800
        // bytes: a 307200-byte luma plane followed by 153600 chroma bytes.
        face.frmaeWidth = 640;
        face.frameHeight = 480;
        face.frame = new byte[640 * 480 * 3 / 2];
        Random grain = new Random(7);
        for (int i = 0; i < face.frame.length; i++) {
            // Luma bytes in the left half of each 640-wide row get 40 and the right half 180, each
            // plus 0..59 of noise; chroma bytes are a flat 128. Seed 7 makes the noise, and so the
            // JPEG size, the same on every run.
            face.frame[i] = (byte) (i >= 640 * 480 ? 128 : (i % 640 < 320 ? 40 : 180) + grain.nextInt(60));
        }
        App.setAceFaceInfo(face);
        // A one-element array lets the anonymous Bio store the image, because locals captured by
        // an inner class must be effectively final.
        final byte[][] sent = {null};
        // Replaces Biap's private mBio by reflection. The new Bio records the image and then calls
        // super.bio, so the liveness request is still made.
        ReflectionHelpers.setField(Biap.getInstance(), "mBio", new Bio() {
            @Override
            public void bio(byte[] image, String appId, String appKey, String url, String tag, OnFaceBioListener l) {
                sent[0] = image;
                super.bio(image, appId, appKey, url, tag, l);
            }
        });
        App.setAceMouthFaceInfo(TestSupport.frame(true));
        final ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra("userName", TestSupport.NAME).putExtra("userId", TestSupport.ID)).setup().get();
        // The coordinate, size, brightness and blur labels come from the other fields
        // TestSupport.frame(false) sets, since this test changes only the width, height and
        // pixels.
        assertEquals("人脸坐标：8,6 ", text(result, R.id.tv_pic_xy));
        assertEquals("人脸宽高：40,30", text(result, R.id.tv_pic_wh));
        assertEquals("图像亮度：130.5", text(result, R.id.tv_pic_bri));
        assertEquals("图像模糊：0.25", text(result, R.id.tv_pic_fuzzy));
        assertTrue(((ImageView) result.findViewById(R.id.iv_face)).getDrawable() != null);
        assertTrue(((ImageView) result.findViewById(R.id.iv_mouth)).getDrawable() != null);
        // Waits until the progress bar is gone, which is when the liveness reply has arrived,
        // before checking the score.
        TestSupport.waitFor(() -> result.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("1.0", text(result, R.id.tv_is_alive));
        // The size label is digits, a dot and two decimals, followed by B or KB.
        assertTrue(text(result, R.id.tv_pic_size).matches("图像大小：\\d+\\.\\d\\dK?B"));

        result.findViewById(R.id.btn_save_pic).performClick();
        // The save toast holds the path after its prefix. The mouth image is saved next to it,
        // with 张嘴 inserted before ".jpg".
        String path = ShadowToast.getTextOfLatestToast().replace("图像路径：", "");
        assertTrue(new File(path).isFile());
        assertTrue(new File(path.replace(".jpg", "张嘴.jpg")).isFile());
        // The grainy frame's JPEG is over 80 kB, so a smaller sent image shows that it was
        // compressed before sending.
        assertTrue(sent[0].length < new File(path).length());
        // Re-detect starts FaceDetectActivity again with the same user extras the screen was built
        // with.
        result.findViewById(R.id.btn_re_detect).performClick();
        Intent detect = shadowOf(result).getNextStartedActivity();
        assertEquals(FaceDetectActivity.class.getName(), detect.getComponent().getClassName());
        assertEquals(TestSupport.NAME, detect.getStringExtra("userName"));
        assertEquals(TestSupport.ID, detect.getStringExtra("userId"));
    }
}
