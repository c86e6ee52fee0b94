package com.galnovio.wonderfie.gui;

import android.graphics.Bitmap;
import android.view.View;

import com.galnovio.graphlibray.jni.FaceDetector2;

/**
 * Loads EditActivity's picture (extra "filepath") off the main thread and looks for a face, then
 * shows the picture and takes the scan overlay away; a picture that can't be read closes the
 * screen.
 */
final class EditImageLoadTask implements Runnable {

    private final EditActivity activity;

    EditImageLoadTask(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on a worker thread. The fields set here are read by the UI runnable posted below.
        activity.imagePath = activity.intentExtras == null ? null : activity.intentExtras.getString("filepath");
        final Bitmap bitmap = activity.imagePath == null ? null : activity.loadBitmap();
        activity.sourceBitmap = bitmap;
        // Face detection runs only on a picture that loaded.
        activity.hasFace = bitmap != null && FaceDetector2.findLargestFace(activity, bitmap) != null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    activity.exitAllowed = true;
                    activity.finish();
                    return;
                }
                // All view work happens inside this runnable, on the UI thread.
                activity.refreshPreview();
                activity.compareButton.setVisibility(View.VISIBLE);
                activity.dismissScanView();
            }
        });
    }
}
