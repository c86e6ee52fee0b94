/*
 * Keeps one source image as an OpenCV matrix and renders effect variants of it. setSourceBitmap
 * must run before getEffectBitmap, because sourceMat starts null. Each call to getEffectBitmap
 * passes the filter index to the native effect and returns a new ARGB_8888 bitmap.
 */
package com.galnovio.graphlibray.effect;

import android.graphics.Bitmap;

import com.galnovio.graphlibray.jni.JniBase;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public final class EffectProcessor extends JniBase {
	private EffectBase effect = new EffectBase();
	private Mat sourceMat;

	public final Bitmap getEffectBitmap(int filterIndex) {
		Mat result = new Mat();
		this.effect.applyEffect(this.sourceMat.i(), result.i(), filterIndex);
		Bitmap bitmap = Bitmap.createBitmap(result.h(), result.g(),
				Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(result, bitmap);
		// The result matrix is released once its pixels are in the bitmap, so every call allocates
		// and frees its own output matrix while sourceMat is kept for later calls.
		releaseMat(result);
		return bitmap;
	}

	public final void setSourceBitmap(Bitmap bitmap) {
		releaseMat(this.sourceMat);
		this.sourceMat = new Mat();
		Utils.bitmapToMat(bitmap, this.sourceMat);
	}
}
