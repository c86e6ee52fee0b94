/*
 * Calls Main.enableFaceTracking when run, so face tracking can be turned on from a posted or
 * delayed task.
 */
package com.torrodor.stick;

/**
 * Enables face tracking.
 */
final class Main$39 implements Runnable {
    final Main main;

    Main$39(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.enableFaceTracking();
    }
}
