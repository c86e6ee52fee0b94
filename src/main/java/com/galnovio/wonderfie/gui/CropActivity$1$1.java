package com.galnovio.wonderfie.gui;

/**
 * Back on the UI thread after CropActivity$1 loaded the picture: shows it, or closes the screen
 * when it could not be read.
 */
final class CropActivity$1$1 implements Runnable {
    private final CropActivity$1 loader;

    CropActivity$1$1(CropActivity$1 loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // showPicture adds a view, so it has to run here on the UI thread; a null picture closes
        // the screen.
        loader.cropActivity.showPicture();
    }
}
