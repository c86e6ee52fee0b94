/*
 * Turns numbered dock events into actions on Main: disconnect recovery, photo and video shutter,
 * single steps and holds in two directions, face tracking and a switch. The downHeld and upHeld
 * flags are shared with helper threads: a hold event sets a flag and starts a thread that repeats
 * while that flag stays true, and event 810 clears both. For the down hold, the thread calls
 * Main.access$9800 with false every 50 ms. Every event is ignored while cameraView is null.
 */
package com.torrodor.stick;

import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth.Analytics;

/**
 * Handles remote key events from the dock and mirrors them onto camera controls.
 */
final class Main$34 implements DockManager.DeviceEventListener {
    /**
     * Set by event 809 and cleared by event 810; the down-hold repeat thread loops while it is
     * true.
     */
    boolean downHeld;

    /**
     * Set by event 807 for its hold thread and cleared by event 810 together with downHeld.
     */
    boolean upHeld;
    final Main main;

    Main$34(Main main) {
        this.main = main;
    }

    @Override
    public void onEvent(int eventType, byte[] payload) {
        if (this.main.cameraView != null) {
            switch (eventType) {
                // 800 resets device state and calls Main.access$10100. If the connector view
                // exists, it also clears the view's address, refreshes it and restarts scanning.
                case 800:
                    this.main.initDeviceState();
                    Main.access$10100(this.main);
                    if (this.main.deviceConnector != null) {
                        this.main.deviceConnector.setAddress(null);
                        this.main.deviceConnector.refresh();
                        this.main.startBleDeviceScan();
                    }
                    break;
                case 804:
                    // While recording, the shutter event goes to Main.access$10500; otherwise
                    // controls are enabled first and Main.access$10700 runs. Both paths log
                    // Main.access$10900.
                    if (this.main.cameraView.recording) {
                        Main.access$10500(this.main);
                    } else {
                        this.main.enableControls();
                        Main.access$10700(this.main);
                    }
                    Analytics.getInstance();
                    Analytics.logRemotePhoto(this.main.stickDevice, Main.access$10900(this.main));
                    break;
                case 805:
                    if (this.main.cameraView.recording) {
                        // A stop is honoured only more than 2000 ms after startTime. An event 1500
                        // ms into a recording is ignored, while one at 2500 ms stops it.
                        if (Long.valueOf(System.currentTimeMillis() - this.main.startTime).longValue() > 2_000L) {
                            this.main.stopRecording();
                        }
                    } else {
                        // Starting a video resets faceTracker and the panels first. Only this
                        // start path is logged; stop events log nothing.
                        this.main.enableControls();
                        this.main.faceTracker.reset();
                        this.main.resetPanels();
                        Main.access$11200(this.main);
                        Analytics.getInstance();
                        Analytics.logRemoteVideo(this.main.stickDevice, Main.access$10900(this.main));
                    }
                    break;
                case 806:
                    // 806 is a single step through Main.access$4800 with true. It logs true like
                    // the 807 hold, while 808 and 809 log false.
                    this.main.enableControls();
                    Main.access$4800(this.main, true);
                    Analytics.getInstance();
                    Analytics.logRemoteStep(this.main.stickDevice, true);
                    break;
                case 807:
                    this.main.enableControls();
                    this.upHeld = true;
                    // Each 807 event starts a new thread, so repeated hold events without a
                    // release leave several threads polling the same flag.
                    new Main$34$1(this).start();
                    Analytics.getInstance();
                    Analytics.logRemoteHold(this.main.stickDevice, true);
                    break;
                case 808:
                    this.main.enableControls();
                    // 808 is the single step paired with the 809 hold, which calls the same method
                    // with false.
                    Main.access$9800(this.main, true);
                    Analytics.getInstance();
                    Analytics.logRemoteStep(this.main.stickDevice, false);
                    break;
                case 809:
                    this.main.enableControls();
                    downHeld = true;
                    new Main$34$2(this).start();
                    Analytics.getInstance();
                    Analytics.logRemoteHold(this.main.stickDevice, false);
                    break;
                case 810:
                    // Release clears both flags whichever one was held; each hold thread exits
                    // when it next checks its flag.
                    this.upHeld = false;
                    downHeld = false;
                    break;
                case 811:
                    // 811 is passed unchanged to faceTracker.
                    if (this.main.faceTracker != null) {
                        this.main.faceTracker.onRemoteEvent(eventType);
                    }
                    break;
                case 812:
                    this.main.enableControls();
                    // In captureMode 2 the remote only toggles face tracking, and only while
                    // recording. In any other mode, Main.access$11800 runs first if the face track
                    // button is not selected, then Main.access$11900 runs.
                    if (this.main.captureMode == 2) {
                        if (this.main.cameraView.recording) {
                            if (this.main.isFaceTrackingActive()) {
                                this.main.disableFaceTracking();
                            } else {
                                this.main.enableFaceTracking();
                            }
                        }
                    } else {
                        if (!this.main.faceTrackButton.isSelected()) {
                            Main.access$11800(this.main);
                        }
                        Main.access$11900(this.main);
                    }
                    Analytics.getInstance();
                    Analytics.logRemoteFaceTrack(this.main.stickDevice, this.main.isFaceTrackingActive());
                    break;
                case 813:
                    this.main.enableControls();
                    // Controls are enabled even while recording, but the 813 switch and its log
                    // run only when no recording is active.
                    if (!this.main.cameraView.recording) {
                        Main.access$12000(this.main);
                        Analytics.getInstance();
                        Analytics.logRemoteSwitch(this.main.stickDevice, Main.access$10900(this.main));
                    }
                    break;
            }
        }
    }
}
