/*
 * Applies a drag stroke in the background. It reads a start point (sx, sy), an end point (ex, ey)
 * and a radius from the map, converts them to bitmap pixels and passes the current bitmap to the
 * native slimming routine. The result becomes the view's editedBitmap and is added to the history
 * along with the native feature data. The UI thread then dismisses loading and redraws. A
 * zero-length drag, or one that starts outside the image bounds, only dismisses loading.
 */
package com.galnovio.graphlibray.view.beauty;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galnovio.graphlibray.jni.BeautyJni;
import com.galnovio.wonderfie.WFApp;

import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

final class BeautyView$3 implements Runnable {
    final BeautyView view;
    private final Map values;

    BeautyView$3(BeautyView beautyView, Map map) {
        this.view = beautyView;
        this.values = map;
    }

    @Override
    public final void run() {
        float f;
        float sx = (Float) this.values.get("sx");
        float sy = (Float) this.values.get("sy");
        float ex = (Float) this.values.get("ex");
        float ey = (Float) this.values.get("ey");
        // f is a flag that is 0 when start and end coincide, meaning there was no drag.
        if (sx == ex && sy == ey) {
            f = 0.0f;
        } else {
            f = 1.0f;
        }
        // Only the start point is checked against the bounds, so the end point may lie outside the
        // image.
        if (f == 0.0f || !this.view.bounds.contains((int) sx, (int) sy)) {
            ((Activity) this.view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    WFApp.getInstance().dismissLoading();
                }
            });
            return;
        }
        // Each point is shifted by the bounds origin and divided by scale and density; for example
        // ex 500 with bounds.left 100, scale 2 and density 2 gives 100.
        sx = (sx - ((float) this.view.bounds.left)) / this.view.scale;
        sx /= this.view.density;
        sy = (sy - ((float) this.view.bounds.top)) / this.view.scale;
        sy /= this.view.density;
        ex = (ex - ((float) this.view.bounds.left)) / this.view.scale;
        ex /= this.view.density;
        ey = (ey - ((float) this.view.bounds.top)) / this.view.scale;
        ey /= this.view.density;
        // The radius is divided the same way and truncated, so 40 becomes 10 with those values.
        int pickR = (int) (((float) ((Integer) this.values.get("radius")).intValue()) / this.view.scale / this.view.density);
        // Builds on the previous edit when there is one, so successive strokes accumulate.
        Bitmap input = this.view.editedBitmap == null ? this.view.originalBitmap : this.view.editedBitmap;
        BeautyView beautyView = this.view;
        BeautyJni beautyJni = this.view.jni;
        Mat inputImage = new Mat();
        Utils.bitmapToMat(input, inputImage);
        Mat outputImage = new Mat();
        beautyJni.slimming(inputImage.i(), outputImage.i(), (int) sx, (int) sy, (int) ex, (int) ey, pickR);
        Bitmap createBitmap = Bitmap.createBitmap(outputImage.h(), outputImage.g(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(outputImage, createBitmap);
        outputImage.c();
        inputImage.c();
        beautyView.editedBitmap = createBitmap;
        this.view.history.add(this.view.editedBitmap, null, null);
        this.view.history.setFeatureTmp(this.view.jni.getFeatureTmp());
        ((Activity) this.view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WFApp.getInstance().dismissLoading();
                BeautyView$3.this.view.invalidate();
            }
        });
    }
}
