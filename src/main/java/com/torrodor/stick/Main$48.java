/*
 * Sets a given bitmap, fixed at construction, as the gallery button image when run, and does
 * nothing if the button is null.
 */
package com.torrodor.stick;

import android.graphics.Bitmap;

/**
 * Updates gallery thumbnail on UI thread.
 */
final class Main$48 implements Runnable {
    final Bitmap bitmap;
    final Main main;

    Main$48(Main main, Bitmap bitmap) {
        this.main = main;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (this.main.galleryButton != null) {
            this.main.galleryButton.setImageBitmap(this.bitmap);
        }
    }
}
