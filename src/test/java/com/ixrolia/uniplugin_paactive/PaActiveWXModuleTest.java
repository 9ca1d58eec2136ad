/*
 * Checks both ends of the module under Robolectric. toFaceDetect must start the detection screen
 * for a result, copying the JSON options into intent extras. onActivityResult must turn the
 * screen's result extras into one JSON object for the JS callback. setUp attaches the module to a
 * fresh page and makes one call whose callback collects what it receives, so each test begins with
 * one recorded start and an empty list.
 */
package com.ixrolia.uniplugin_paactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrolia.uniplugin_paactive.pafacedetector.App;
import com.ixrolia.uniplugin_paactive.pafacedetector.activity.FaceDetectActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaActiveWXModuleTest {
    /**
     * Every option key is set, savePath included, so each extra can be checked against its own
     * value.
     */
    private static final JSONObject OPTIONS = JSON.parseObject("{\"title\":\"T\",\"subTitle\":\"S\",\"userName\":\"N\","
            + "\"userId\":\"I\",\"action\":[\"eye\",\"head\"],\"savePath\":\"/sdcard/faces\"}");
    private final PaActiveWXModule module = new PaActiveWXModule();
    private final List<Object> received = new ArrayList<>();
    private Activity page;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module.mWXSDKInstance = new WXSDKInstance(page);
        // Robolectric records this start instead of launching it, ready for the first test to
        // read.
        module.toFaceDetect(OPTIONS, new JSCallback() {
            @Override
            public void invoke(Object data) {
                received.add(data);
            }
        });
    }

    @Test
    public void toFaceDetectOpensTheDetectionScreenWithTheOptions() {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PaActiveWXModule.REQUEST_CODE, started.requestCode);
        Intent intent = started.intent;
        assertEquals(FaceDetectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("T", intent.getStringExtra("title"));
        assertEquals("S", intent.getStringExtra("subTitle"));
        assertEquals("N", intent.getStringExtra("userName"));
        assertEquals("I", intent.getStringExtra("userId"));
        assertEquals(Arrays.asList("eye", "head"), intent.getStringArrayListExtra("action"));
        assertEquals("/sdcard/faces", intent.getStringExtra("savePath"));
        // Options without an action array still give an action extra, an empty list rather than
        // null, and a null callback is accepted.
        module.toFaceDetect(JSON.parseObject("{\"title\":\"T\"}"), null);
        assertEquals(new ArrayList<String>(),
                shadowOf(page).getNextStartedActivityForResult().intent.getStringArrayListExtra("action"));

        shadowOf(App.getApplication()).clearNextStartedActivities();
        // With the application as context instead of an Activity, toFaceDetect starts nothing, so
        // nothing is recorded.
        module.mWXSDKInstance = new WXSDKInstance(App.getApplication());
        module.toFaceDetect(OPTIONS, null);
        assertNull(shadowOf(App.getApplication()).getNextStartedActivity());
    }

    @Test
    public void finishResultReachesTheCallbackWithAllValues() {
        Intent data = new Intent().putExtra("result", "finish").putExtra("txcc", "640*480").putExtra("txdx", "1KB")
                .putExtra("rlzb", "1,2").putExtra("rlkg", "3,4").putExtra("txld", "5").putExtra("txmh", "6")
                .putExtra("htfs", "0.9").putExtra("score", "88").putExtra("thresScore3", "60")
                .putExtra("thresScore4", "70").putExtra("thresScore5", "80").putExtra("filePath", "/f.jpg");
        // 1112 is the result code the screen sets after a finished run.
        module.onActivityResult(PaActiveWXModule.REQUEST_CODE, 1112, data);
        // Each extra arrives as a string under its own key, except thresScore3, 4 and 5, which
        // become 1e-3, 1e-4 and 1e-5.
        assertEquals(JSON.parseObject("{\"result\":\"finish\",\"txcc\":\"640*480\",\"txdx\":\"1KB\",\"rlzb\":\"1,2\","
                + "\"rlkg\":\"3,4\",\"txld\":\"5\",\"txmh\":\"6\",\"htfs\":\"0.9\",\"score\":\"88\",\"1e-3\":\"60\","
                + "\"1e-4\":\"70\",\"1e-5\":\"80\",\"filePath\":\"/f.jpg\"}"), received.get(0));
    }

    @Test
    public void onlyItsRequestWithAResultReachesTheCallback() {
        // A foreign request code, an intent without a result extra, and a null intent each leave
        // the callback uncalled, as the zero count shows.
        module.onActivityResult(PaActiveWXModule.REQUEST_CODE + 1, 1111, new Intent().putExtra("result", "back"));
        module.onActivityResult(PaActiveWXModule.REQUEST_CODE, 1111, new Intent());
        module.onActivityResult(PaActiveWXModule.REQUEST_CODE, 1111, null);
        assertEquals(0, received.size());
        module.onActivityResult(PaActiveWXModule.REQUEST_CODE, 1111, new Intent().putExtra("result", "back"));
        assertEquals(JSON.parseObject("{\"result\":\"back\"}"), received.get(0));
    }
}
