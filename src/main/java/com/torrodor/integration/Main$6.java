/*
 * Writes the captured picture bytes to a timestamped JPEG in the photo directory. It then loads a
 * square thumbnail of previewSize on this thread and posts it to the UI thread, and finally queues
 * the file for processing at the screen's width and height.
 */
package com.torrodor.integration;

import android.graphics.Bitmap;
import android.view.View;

import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.processing.ImageProcessor;

import java.io.File;

final class Main$6 implements Runnable {
    final Main main;
    final byte[] data;
    final boolean mirrored;

    Main$6(Main main, byte[] data, boolean mirrored) {
        this.main = main;
        this.data = data;
        this.mirrored = mirrored;
    }

    public final void run() {
        String path = FileUtils.getPhotoDir() + File.separator + "fiebot_" + System.currentTimeMillis() + ".jpg";
        this.main.cameraView.savePicture(this.data, path, this.mirrored, true);

        try {
            if(this.main.galleryThumbnail != null) {
                Bitmap thumbnail = this.main.imageLoader.loadBitmap(path, new com.c.a.b.a.e(this.main.previewSize, this.main.previewSize));
                this.main.runOnUiThread(new Runnable() {
                    public final void run() {
                        // Checked again on the UI thread, because the thumbnail field can be null
                        // by the time the posted task runs.
                        if(Main$6.this.main.galleryThumbnail != null) {
                            Main$6.this.main.galleryThumbnail.setImageBitmap(thumbnail);
                            Main$6.this.main.galleryThumbnail.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }

            ImageProcessor processor = ImageProcessor.getInstance();
            int screenWidth = ScreenUtils.getScreenWidth(this.main);
            processor.enqueue(path, screenWidth, ScreenUtils.getScreenHeight(this.main));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
