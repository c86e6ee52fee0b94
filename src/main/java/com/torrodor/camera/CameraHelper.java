/*
 * Holds one app-wide instance that switches audio routing to a connected Bluetooth headset over
 * SCO. init must run first, since start does nothing without the AudioManager. pause and resume
 * let a screen drop SCO while hidden and bring it back only if it was on.
 */
package com.torrodor.camera;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.torrodor.lib.AppConfig;

/**
 * Records sound from a connected Bluetooth headset's microphone (SCO) instead of the phone's,
 * when the app supports headsets and one is connected.
 */
public final class CameraHelper {

    /**
     * INSTANCE is created when Holder is first used.
     */
    public static final class Holder {
        public static final CameraHelper INSTANCE = new CameraHelper();
    }

    private AudioManager audioManager;
    private boolean started;
    private boolean paused;

    private CameraHelper() {
    }

    /**
     * Takes the service from the application context; cameraView is not kept.
     */
    public void init(Context context, CameraView cameraView) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Needs the app's headset switch, an enabled adapter and the headset profile connected; a
     * device without an adapter counts as unavailable.
     */
    public static boolean isAvailable() {
        if (!AppConfig.supportBlueHeadset) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Routes recording to the headset microphone; does nothing without one.
     */
    public void start() {
        if (audioManager != null && isAvailable()) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            started = true;
            paused = false;
        }
    }

    public void stop() {
        if (started) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            started = false;
        }
        // Cleared even when SCO was never started, so a later resume starts nothing.
        paused = false;
    }

    public void pause() {
        if (started) {
            stop();
            // stop has just cleared paused, so it is set again here.
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            // start checks availability again; if the headset went away while paused, nothing is
            // routed.
            start();
        }
    }
}
