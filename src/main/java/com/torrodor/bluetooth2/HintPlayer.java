package com.torrodor.bluetooth2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds (shutter click, record beep, panorama hints) loaded once into a SoundPool and
 * played by the number they were added under.
 */
public final class HintPlayer {

    private final Context context;
    /**
     * Up to 4 sounds play at once, on the music stream.
     */
    private final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    private final SparseIntArray sounds = new SparseIntArray();

    public HintPlayer(Context context) {
        this.context = context;
    }

    public void addHint(int key, int rawResId) {
        // Loading is asynchronous, so a play right after adding may be silent. Adding a key again
        // keeps the newer sound.
        sounds.put(key, soundPool.load(context, rawResId, 1));
    }

    /**
     * Plays the sound added under the key; a key never added plays nothing.
     */
    public void play(int key) {
        // load never returns 0 for a loaded sound, so 0 marks a key never added.
        int soundId = sounds.get(key, 0);
        if (soundId != 0) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public void release() {
        soundPool.release();
    }
}
