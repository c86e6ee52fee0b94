package com.galnovio.graphlibray.effect;

import android.graphics.Bitmap;

import com.galnovio.graphlibray.jni.JniBase;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * Holds one source image as a Mat and renders effects from it as new bitmaps.
 */
public final class EffectProcessor extends JniBase {
	private EffectBase effect = new EffectBase();
	private Mat sourceMat;

	/**
	 * setSourceBitmap must be called first. The result is a new ARGB_8888 bitmap the caller owns;
	 * the temporary Mat is freed.
	 */
	public final Bitmap getEffectBitmap(int n) {
		EffectBase effectBase = this.effect;
		Mat mat2 = this.sourceMat;
		Mat mat3 = new Mat();
		effectBase.applyEffect(mat2.i(), mat3.i(), n);
		// Width comes from h() and height from g(), matching createBitmap's width-then-height
		// order.
		Bitmap bitmap = Bitmap.createBitmap(mat3.h(), mat3.g(),
				Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat3, bitmap);
		releaseMat(mat3);
		return bitmap;
	}

	public final void setSourceBitmap(Bitmap bitmap) {
		// The previous source Mat is released before being replaced, so only one is held at a
		// time.
		releaseMat(this.sourceMat);
		this.sourceMat = new Mat();
		Utils.bitmapToMat(bitmap, this.sourceMat);
	}
}
