/*
 * Calls Main.access$2700 and then takes a still picture through cameraView, in that order.
 */
package com.torrodor.stick;

final class Main$30 implements Runnable {
    final Main main;

    Main$30(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        Main.access$2700(this.main);
        this.main.cameraView.takePicture();
    }
}
