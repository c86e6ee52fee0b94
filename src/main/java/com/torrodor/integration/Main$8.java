/*
 * Sets the given bitmap on the gallery thumbnail when that view exists. With no view, the bitmap
 * is ignored.
 */
package com.torrodor.integration;

import android.graphics.Bitmap;

final class Main$8 implements Runnable {
    final Main main;
    final Bitmap bitmap;

    Main$8(Main main, Bitmap bitmap) {
        this.main = main;
        this.bitmap = bitmap;
    }

    public final void run() {
        if(this.main.galleryThumbnail != null) {
            this.main.galleryThumbnail.setImageBitmap(this.bitmap);
        }

    }
}
