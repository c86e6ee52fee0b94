/*
 * Loads CropActivity's image with a size limit of the screen size, doubled in MODE_LARGE, and on
 * success keeps a mutable ARGB_8888 copy as the working bitmap. Exceptions and out-of-memory
 * errors are only printed, and CropActivity$1$1 is posted to the UI thread in every case.
 */
package com.galnovio.wonderfie.gui;

import android.graphics.Bitmap;

import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.image.ScreenUtils;

final class CropActivity$1 implements Runnable {
	final CropActivity cropActivity;

	CropActivity$1(CropActivity activity) {
		cropActivity = activity;
	}

	@Override
	public final void run() {
        int maxWidth = ScreenUtils.getScreenWidth(cropActivity);
        int maxHeight = ScreenUtils.getScreenHeight(cropActivity);
        if (cropActivity.mode == CropActivity.MODE_LARGE) {
            maxWidth *= 2;
            maxHeight *= 2;
        }
        try {
            cropActivity.loadedBitmap = new ImageLoader(Bitmap.Config.ARGB_8888).loadBitmap(cropActivity.imageUri, new com.c.a.b.a.e(maxWidth, maxHeight));
            if (cropActivity.loadedBitmap != null) {
                cropActivity.workingBitmap = cropActivity.loadedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
		cropActivity.runOnUiThread(new CropActivity$1$1(this));
	}
}
