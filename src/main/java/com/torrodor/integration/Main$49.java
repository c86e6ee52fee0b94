/*
 * When a panorama capture finishes, queues a stop message on the work handler. The message is
 * skipped if the activity is finishing or the handler is null.
 */
package com.torrodor.integration;

import com.torrodor.panorama.PanoramaCapture;

final class Main$49 implements PanoramaCapture.FinishListener {
    final Main main;

    Main$49(Main main) {
        this.main = main;
    }

    public final void onFinished() {
        if(!this.main.isFinishing() && this.main.workHandler != null) {
            this.main.workHandler.post(new Main$49$1(this));
        }

    }
}
