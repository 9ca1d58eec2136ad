/*
 * Plays numbered voice prompts through a SoundPool limited to one stream. init must run before
 * play. play skips a prompt that repeats the one played just before it.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.utils;

import android.content.Context;
import android.media.SoundPool;

import com.ixrolia.uniplugin_paactive.R;

/**
 * 提示音：init 把 16 个提示音载入 SoundPool，play(n) 播放第 n 个（1 到 16）。
 */
public class SoundPlayUtils {
    private static final int[] PROMPTS = {R.raw.prompt_1, R.raw.prompt_2, R.raw.prompt_3, R.raw.prompt_4,
            R.raw.prompt_5, R.raw.prompt_6, R.raw.prompt_7, R.raw.prompt_8, R.raw.prompt_9, R.raw.prompt_10,
            R.raw.prompt_11, R.raw.prompt_12, R.raw.prompt_13, R.raw.prompt_14, R.raw.prompt_15, R.raw.prompt_16};
    /**
     * The prompt played last. It is not played again right after itself; 0 lets any prompt play.
     */
    public static int lastSoundId = 0;
    private static SoundPool mSoundPlayer;
    /**
     * Index 0 is left unused, so prompt n sits at mSoundIds[n] for n from 1 to 16.
     */
    private static final int[] mSoundIds = new int[PROMPTS.length + 1];

    public static void init(Context context) {
        mSoundPlayer = new SoundPool.Builder().setMaxStreams(1).build();
        for (int i = 0; i < PROMPTS.length; i++) {
            mSoundIds[i + 1] = mSoundPlayer.load(context, PROMPTS[i], 1);
        }
    }

    public static void play(int soundId) {
        if (soundId == lastSoundId) {
            return;
        }
        // The prompt is marked before it plays, so play(2) twice plays once, while play(2),
        // play(3), play(2) plays all three.
        lastSoundId = soundId;
        mSoundPlayer.play(mSoundIds[soundId], 1, 1, 0, 0, 1);
    }
}
