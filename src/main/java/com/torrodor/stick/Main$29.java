/*
 * Calls Main.access$2700, then asks cameraView for a single preview frame through
 * requestOneShotPreview.
 */
package com.torrodor.stick;

final class Main$29 implements Runnable {
    final Main main;

    Main$29(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        Main.access$2700(this.main);
        this.main.cameraView.requestOneShotPreview();
    }
}
