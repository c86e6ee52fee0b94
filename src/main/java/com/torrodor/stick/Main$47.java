/*
 * Saves a captured JPEG to the photo directory under a time-stamped name, loads a bitmap of it
 * sized by thumbnailSize, and posts that bitmap to the gallery button on the UI thread. It then
 * queues the file for processing at the screen's width and height. showThumbnail only controls
 * making the button visible; the image is set either way.
 */
package com.torrodor.stick;

import android.graphics.Bitmap;
import android.view.View;

import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.processing.ImageProcessor;

import java.io.File;

/**
 * Saves a captured frame, updates gallery thumbnail and enqueues it for processing.
 */
final class Main$47 implements Runnable {
    final byte[] jpegData;
    final boolean showThumbnail;
    final Main main;

    Main$47(Main main, byte[] jpegData, boolean showThumbnail) {
        this.main = main;
        this.jpegData = jpegData;
        this.showThumbnail = showThumbnail;
    }

    @Override
    public void run() {
        // The name is "fiebot_" plus the current epoch milliseconds and ".jpg", so two saves in
        // the same millisecond get the same path.
        String path = FileUtils.getPhotoDir() +
                (File.separator + "fiebot_" + System.currentTimeMillis() + ".jpg");
        this.main.cameraView.savePicture(this.jpegData, path);
        // savePicture runs outside this block. A failed bitmap load skips both the thumbnail
        // update and the processing queue; any exception is printed and dropped.
        try {
            final Bitmap bitmap = this.main.imageLoader.loadBitmap(path,
                new com.c.a.b.a.e(this.main.thumbnailSize, this.main.thumbnailSize));
            this.main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button is checked when the posted task runs, not when it is posted.
                    if (main.galleryButton == null) {
                        return;
                    }
                    main.galleryButton.setImageBitmap(bitmap);
                    if (showThumbnail) {
                        Main$47.this.main.galleryButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            ImageProcessor.getInstance().enqueue(
                path,
                ScreenUtils.getScreenWidth(this.main),
                ScreenUtils.getScreenHeight(this.main)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
