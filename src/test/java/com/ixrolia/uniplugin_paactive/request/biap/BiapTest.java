/*
 * Calls Biap's three requests (liveness, face compare and id compare) against what
 * TestSupport.service() sets up, and checks what reaches the listener. Reply implements all three
 * listener interfaces and stores the latest code, message and values. Each test resets code to
 * null before its next call, so await() waits for a fresh reply instead of reading the previous
 * one. Missing-parameter replies are read without await(), so they must arrive before the call
 * returns.
 */
package com.ixrolia.uniplugin_paactive.request.biap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrolia.uniplugin_paactive.TestSupport;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnFaceBioListener;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnFaceCompareListener;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnIdCompareListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BiapTest {
    /**
     * A new Reply for each test, since JUnit builds a new instance per test method.
     */
    private final Reply reply = new Reply();

    /** What a listener got: the code, the message and the values in order. */
    private static class Reply implements OnFaceBioListener, OnFaceCompareListener, OnIdCompareListener {
        /**
         * Boxed so that null means no reply yet; await() and the unboxing casts both depend on
         * this.
         */
        Integer code;
        String msg;
        float[] values;
        boolean alive;

        @Override
        public void onBio(String tag, int code, String msg, float bioScore, boolean isAlive, boolean hasFace) {
            set(code, msg, bioScore);
            // alive is true only when the reply reports both liveness and a face; assertMissing
            // expects false.
            alive = isAlive && hasFace;
        }

        @Override
        public void onFaceCompare(String tag, int code, String msg, float similarity, float refThres) {
            set(code, msg, similarity, refThres);
        }

        @Override
        public void onIdCompare(String tag, int code, String msg, float score, float t3, float t4, float t5) {
            set(code, msg, score, t3, t4, t5);
        }

        /**
         * values keeps the varargs array in parameter order: one value from onBio, two from
         * onFaceCompare and four from onIdCompare.
         */
        private void set(int code, String msg, float... values) {
            this.code = code;
            this.msg = msg;
            this.values = values;
        }

        /**
         * Polls through TestSupport.waitFor until a callback sets code, then returns itself so
         * fields can be read in the same expression.
         */
        Reply await() throws Exception {
            TestSupport.waitFor(() -> code != null);
            return this;
        }
    }

    @BeforeClass
    public static void service() throws Exception {
        TestSupport.service();
    }

    @Test
    public void threeCallsGetTheServicesValues() throws Exception {
        byte[] face = TestSupport.jpeg(false);
        Biap.getInstance().bio(face, "bio", reply);
        assertEquals(0, (int) reply.await().code);
        // The liveness score is 1 and the face counts as alive.
        assertEquals(1f, reply.values[0], 0);
        assertTrue(reply.alive);

        reply.code = null;
        Biap.getInstance().faceCompare(face, TestSupport.jpeg(true), "compare", reply);
        assertEquals(0, (int) reply.await().code);
        // The face compared with the mouth-open JPEG scores under 50, against a threshold of 70.
        assertTrue(reply.values[0] < 50);
        assertEquals(70f, reply.values[1], 0);

        reply.code = null;
        Biap.getInstance().idCompare(face, TestSupport.NAME, TestSupport.ID, "id", reply);
        assertEquals(0, (int) reply.await().code);
        // The id compare scores 100, with thresholds 60, 70 and 80 in that order.
        assertEquals(100f, reply.values[0], 0);
        assertEquals(60f, reply.values[1], 0);
        assertEquals(70f, reply.values[2], 0);
        assertEquals(80f, reply.values[3], 0);
    }

    @Test
    public void missingParametersAnswerMinusOneWithoutARequestAfterAPass() throws Exception {
        byte[] face = TestSupport.jpeg(false);
        Biap biap = Biap.getInstance();
        biap.bio(face, "bio", reply);
        assertEquals(0, (int) reply.await().code);
        reply.code = null;
        // No await here: assertMissing reads code directly, so a reply that arrived later would
        // leave code null and fail when unboxed.
        biap.bio(null, "t", reply);
        assertMissing();
        // Each failing call follows a passing one, and the same face passed twice counts as a
        // pass.
        biap.faceCompare(face, face, "compare", reply);
        assertEquals(0, (int) reply.await().code);
        reply.code = null;
        biap.faceCompare(face, null, "t", reply);
        assertMissing();
        biap.idCompare(face, TestSupport.NAME, TestSupport.ID, "id", reply);
        assertEquals(0, (int) reply.await().code);
        reply.code = null;
        biap.idCompare(face, TestSupport.NAME, null, "t", reply);
        assertMissing();
    }

    /**
     * A missing parameter gives -1 with this message, all values 0 and alive false. The method
     * then clears code for the next call.
     */
    private void assertMissing() {
        assertEquals(-1, (int) reply.code);
        assertEquals("paramts can't be null", reply.msg);
        for (float value : reply.values) {
            assertEquals(0f, value, 0);
        }
        assertFalse(reply.alive);
        reply.code = null;
    }

    @Test
    public void refusedSignatureAndErrorReplyGiveTheRepliesCode() throws Exception {
        // Only the key differs from the placeholder key, and the reply code is 40101; the
        // placeholder key is set again before the next call.
        Biap.getInstance().setConfig("placeholder-biap-appid", "another-key", true);
        Biap.getInstance().faceCompare(new byte[1], new byte[1], "compare", reply);
        assertEquals(40101, (int) reply.await().code);

        reply.code = null;
        Biap.getInstance().setConfig("placeholder-biap-appid", "placeholder-biap-appkey", true);
        // With the key restored, a name other than TestSupport.NAME gives 40100, and a three-byte
        // image sent for liveness gives 40300.
        Biap.getInstance().idCompare(TestSupport.jpeg(false), "李四", TestSupport.ID, "id", reply);
        assertEquals(40100, (int) reply.await().code);

        reply.code = null;
        Biap.getInstance().bio(new byte[]{1, 2, 3}, "bio", reply);
        assertEquals(40300, (int) reply.await().code);
    }
}
