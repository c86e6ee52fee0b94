package com.torrodor.countdown;

import android.content.Context;

import com.torrodor.bluetooth2.HintPlayer;
import com.torrodor.camera.CameraView;
import com.torrodor.lib.SettingsStore;

/**
 * Sound of a self-timer countdown: each second beeps through the screen's HintPlayer (sound 2,
 * the beep), unless the shutter sound is off or a video is being recorded.
 */
public class CountdownCallback {
    private final Context context;
    private final HintPlayer hintPlayer;
    private final CameraView cameraView;

    public CountdownCallback(Context context, HintPlayer hintPlayer, CameraView cameraView) {
        this.context = context;
        this.hintPlayer = hintPlayer;
        this.cameraView = cameraView;
    }

    /**
     * seconds is not read; every tick sounds the same.
     */
    public void onCountdownTick(int seconds) {
        // SettingsStore's shutter sound flag is true when the sound is off
        if (hintPlayer != null && !SettingsStore.isShutterSound(context)
                && (cameraView == null || !cameraView.recording)) {
            // A missing camera view counts as not recording.
            hintPlayer.play(2);
        }
    }
}
