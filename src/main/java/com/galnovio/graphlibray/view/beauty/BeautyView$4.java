/*
 * Recomputes the two-handle enlargement in the background. It reads both handle centres and radii
 * from the view's overlay, converts those inside the image bounds into bitmap pixels, and passes
 * the original bitmap with both circles and the brush size to the native breast routine. A handle
 * that is hidden or lies outside the bounds is sent with radius 0. When both handles are like
 * that, the edited bitmap is recycled and cleared instead. In either case the UI thread then
 * dismisses loading and redraws.
 */
package com.galnovio.graphlibray.view.beauty;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galnovio.graphlibray.jni.BeautyJni;
import com.galnovio.graphlibray.util.BitmapUtils;
import com.galnovio.wonderfie.WFApp;

import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * 胸部放大
 */
final class BeautyView$4 implements Runnable {
    final BeautyView view;
    private final int brushSize;

    BeautyView$4(BeautyView beautyView, int i) {
        this.view = beautyView;
        this.brushSize = i;
    }

    @Override
    public final void run() {
        float bx1;
        float by1;
        float r1;
        float bx2;
        float by2;
        float r2;
        Bitmap createBitmap;
        Mat inputImage;
        Mat outputImage;
        Map state = this.view.overlay.getHandleState();
        float bx1_o = ((Float) state.get("bx1")).floatValue();
        float by1_o = ((Float) state.get("by1")).floatValue();
        float r1_o = ((Float) state.get("r1")).floatValue();
        float bx2_o = ((Float) state.get("bx2")).floatValue();
        float by2_o = ((Float) state.get("by2")).floatValue();
        float r2_o = ((Float) state.get("r2")).floatValue();
        // A radius of 0 means a hidden handle, because getHandleState reports hidden handles with
        // radius 0.
        if (r1_o == 0.0f || !this.view.bounds.contains((int) bx1_o, (int) by1_o)) {
            bx1 = bx1_o;
            by1 = by1_o;
            r1 = 0.0f;
        } else {
            // Converts view pixels to bitmap pixels by subtracting the bounds origin and dividing
            // by scale; for example centre x 340 with left 100 and scale 2 gives 120. The radius
            // is divided by scale too, so 60 becomes 30.
            bx1 = (bx1_o - ((float) this.view.bounds.left)) / this.view.scale;
            by1 = (by1_o - ((float) this.view.bounds.top)) / this.view.scale;
            r1 = r1_o / this.view.scale;
        }
        if (r2_o == 0.0f || !this.view.bounds.contains((int) bx2_o, (int) by2_o)) {
            bx2 = bx2_o;
            by2 = by2_o;
            r2 = 0.0f;
        } else {
            bx2 = (bx2_o - ((float) this.view.bounds.left)) / this.view.scale;
            by2 = (by2_o - ((float) this.view.bounds.top)) / this.view.scale;
            r2 = r2_o / this.view.scale;
        }
        // With no usable circle the view falls back to showing the original image.
        if (r1 == 0.0f && r2 == 0.0f) {
            BitmapUtils.recycle(this.view.editedBitmap);
            this.view.editedBitmap = null;
        } else {
            BeautyView beautyView = this.view;
            BeautyJni beautyJni = this.view.jni;
            // Always starts from originalBitmap rather than the previous edit, so moving or
            // resizing a handle replaces the earlier result instead of stacking on it.
            Bitmap bitmap = this.view.originalBitmap;
            int i = this.brushSize;
            inputImage = new Mat();
            Utils.bitmapToMat(bitmap, inputImage);
            outputImage = new Mat();
            beautyJni.breast(inputImage.i(), outputImage.i(), (int) bx1, (int) by1, (int) r1, (int) bx2, (int) by2, (int) r2, i);
            createBitmap = Bitmap.createBitmap(outputImage.h(), outputImage.g(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(outputImage, createBitmap);
            outputImage.c();
            inputImage.c();
            beautyView.editedBitmap = createBitmap;
        }
        ((Activity) this.view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WFApp.getInstance().dismissLoading();
                BeautyView$4.this.view.invalidate();
            }
        });
    }
}
