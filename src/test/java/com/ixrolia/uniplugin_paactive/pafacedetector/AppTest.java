/*
 * Checks what starting the App leaves behind and how CrashHandler passes crashes on. Robolectric
 * creates the App from the manifest, so the first test only inspects the results: the installed
 * crash handler, the Biap singleton's id and key, and the loaded prompts.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.ixrolia.uniplugin_paactive.R;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.SoundPlayUtils;
import com.ixrolia.uniplugin_paactive.request.biap.Biap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startInstallsCrashHandlerConfiguresBiapAndLoadsSounds() {
        assertTrue(App.getApplication() != null);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals("placeholder-biap-appid", ReflectionHelpers.getField(Biap.getInstance(), "mAppId"));
        assertEquals("placeholder-biap-appkey", ReflectionHelpers.getField(Biap.getInstance(), "mAppKey"));
        // lastSoundId is static and outlives earlier tests, so it is reset to make sure play(16)
        // sounds.
        SoundPlayUtils.lastSoundId = 0;
        SoundPlayUtils.play(16);
        SoundPool pool = ReflectionHelpers.getStaticField(SoundPlayUtils.class, "mSoundPlayer");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.prompt_16));
    }

    @Test
    public void crashIsLoggedThenHandedToThePreviousHandler() {
        final List<Throwable> handed = new ArrayList<>();
        // Installed before init, so CrashHandler records it as the handler to pass crashes to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handed.add(ex);
            }
        });
        CrashHandler.getInstance().init(App.getApplication());
        IllegalStateException crash = new IllegalStateException("boom");
        // Called directly, so no thread dies; the single crash must leave exactly one log file and
        // one handed-on throwable.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Arrays.asList(crash), handed);
        File[] logs = new File(App.getApplication().getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].length() > 0);
    }
}
