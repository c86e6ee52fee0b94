/*
 * Starts a video. After Main.access$5800 it starts recording with argument 1, stamps startTime
 * (which the remote's 2 s stop guard reads), and stores Main.access$10900 as recordingActive. It
 * then removes any pending clockTickAction before posting it again 1000 ms later, so only one tick
 * is queued.
 */
package com.torrodor.stick;

/**
 * Begins recording, starts timers and updates UI.
 */
final class Main$38 implements Runnable {
    final Main main;

    Main$38(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        Main.access$5800(this.main);
        this.main.cameraView.startRecording(1);
        this.main.startTime = System.currentTimeMillis();
        this.main.recordingActive = Main.access$10900(this.main);
        this.main.timerHandler.removeCallbacks(this.main.clockTickAction);
        this.main.timerHandler.postDelayed(this.main.clockTickAction, 1000L);
    }
}
