/*
 * Runs one face-detection call end to end on Robolectric and prints what a user would see at each
 * step. A local BiapServer is started and its URL published as biap.url. The test then registers a
 * front camera, attaches the module to a plain page Activity and calls toFaceDetect with JSON
 * options. It builds the screen that the call asked for, prints its texts and dialog, and clicks
 * exit. The screen's result is then passed back through onActivityResult, so the JS callback
 * prints it. Last, the launcher's MainActivity is built and its texts are printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrolia.uniplugin_paactive.PaActiveWXModule;
import com.ixrolia.uniplugin_paactive.R;
import com.ixrolia.uniplugin_paactive.pafacedetector.activity.FaceDetectActivity;
import com.ixrolia.uniplugin_paactive.pafacedetector.activity.MainActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.BiapServer;

/**
 * Runs the module the way its uni-app host does, under Robolectric in Android's place:
 * mvn -q -Pexample test [-Doptions='{"title":...}']
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectExample {
    private static final String OPTIONS = "{\"title\":\"人脸核验\",\"subTitle\":\"请正对屏幕，按提示完成动作\","
            + "\"userName\":\"张三\",\"userId\":\"110101199001011234\",\"action\":[\"eye\",\"mouth\"]}";

    /** Before Android starts the App from the manifest: the stand-in service, and biap.url pointing at it. */
    @BeforeClass
    public static void service() throws Exception {
        // Port 0 takes any free port, so the URL is read back from getUrl after start instead of
        // being fixed.
        BiapServer service = new BiapServer(0, "placeholder-biap-appid", "placeholder-biap-appkey");
        service.start();
        System.setProperty("biap.url", service.getUrl());
        System.out.println("service: " + service.getUrl());
    }

    /**
     * The id must name a TextView in the activity's layout: another view type fails the cast, and
     * a missing id fails with a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        // The device's front camera.
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as front-facing, so the screen's camera search finds and opens
        // it.
        ShadowCamera.addCameraInfo(0, camera);

        // The page's Activity, and the module as uni-app creates it for that page.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PaActiveWXModule module = new PaActiveWXModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        // A JSON object given with -Doptions replaces the built-in options whole, so any key it
        // leaves out is simply absent.
        JSONObject options = JSON.parseObject(System.getProperty("options", OPTIONS));
        System.out.println("JS toFaceDetect: " + options);
        module.toFaceDetect(options, new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("JS callback: " + JSON.toJSONString(data));
            }
        });

        // The screen that the call asked for.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        // Robolectric records startActivityForResult instead of launching, so the screen is built
        // here from the recorded intent and its extras.
        FaceDetectActivity screen = Robolectric.buildActivity(FaceDetectActivity.class, asked.intent).setup().get();
        System.out.println("title: " + text(screen, R.id.tv_title));
        System.out.println("subtitle: " + text(screen, R.id.tv_subtitle));
        Thread.sleep(200);
        // Advancing the main looper 500 ms runs the screen's delayed start, after which the prompt
        // and tip dialog exist to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("prompt: " + text(screen, R.id.tv_blink_time));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.tv_tip)).getText());

        // The user presses exit; the host hands the screen's result to the module.
        dialog.findViewById(R.id.tv_exit).performClick();
        // Runs the work the exit click posted, so the screen has set its result before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Does what the host does on return: passes the recorded request code and the screen's
        // result code and intent to the module.
        module.onActivityResult(asked.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The launcher's start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("main: " + text(main, R.id.btn_start) + " | " + text(main, R.id.tv_guide) + " | "
                + text(main, R.id.cb_save_yuv));
    }
}
