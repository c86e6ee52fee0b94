/*
 * Reacts to settings changes by writing into the Main passed to the constructor and calling its
 * methods. Only the face mode, shutter sound and filter callbacks do anything; the other six are
 * empty.
 */
package com.torrodor.stick;

import com.torrodor.camera.CameraView;
import com.torrodor.control.SettingsActionListener;
import com.torrodor.lib.SettingsStore;
import com.iflytek.facedemo.util.FaceUtil;

/**
 * Settings callback for camera mode changes.
 */
final class Main$10 implements SettingsActionListener {
    final Main main;

    Main$10(Main main) {
        this.main = main;
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onFaceModeChanged() {
        // The surface overlay is used only when the face library flag is on and the stored
        // software stick face tracking setting is on for this context; any other combination goes
        // to Main.access$6800.
        if (FaceUtil.isEnable && CameraView.isSwStickFaceTracking(this.main)) {
            this.main.switchToSurfaceOverlay();
        } else {
            Main.access$6800(this.main);
        }
    }

    @Override
    public void onShutterSoundChanged() {
        // The stored shutter setting becomes soundMuted, and the button shows its inverse, so the
        // button is selected exactly when soundMuted is false.
        this.main.soundMuted = SettingsStore.isShutterSound(this.main);
        // The button may not exist yet; soundMuted is still updated when it is null.
        if (this.main.soundButton != null) {
            this.main.soundButton.setSelected(!this.main.soundMuted);
        }
    }

    @Override
    public void onFilterRequested() {
        this.main.filterPanel.open();
        this.main.disableControls();
    }

    @Override
    public void onGridChanged() {
    }

    @Override
    public void onQualityChanged() {
    }

    @Override
    public void onHelpRequested() {
    }

    @Override
    public void onAboutRequested() {
    }
}
