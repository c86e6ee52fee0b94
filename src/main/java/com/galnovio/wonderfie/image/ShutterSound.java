package com.galnovio.wonderfie.image;

import android.media.MediaActionSound;

/**
 * The system's camera sound, played when a recording starts.
 */
public final class ShutterSound {

    private static MediaActionSound sound;

    private ShutterSound() {
    }

    public static synchronized void play() {
        if (sound == null) {
            // Created on the first play and kept for the process's life. The lock stops two
            // threads from creating two.
            sound = new MediaActionSound();
        }
        sound.play(MediaActionSound.START_VIDEO_RECORDING);
    }
}
