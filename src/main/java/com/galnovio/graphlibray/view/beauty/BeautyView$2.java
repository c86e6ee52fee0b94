/*
 * Runs off the UI thread to apply a single tap edit at one touch point in the image. It reads cx,
 * cy and radius from the given map, maps them from view pixels into bitmap pixels, and passes the
 * current bitmap to the native acne or enlarger routine, chosen by the view's mode. The result
 * replaces the view's editedBitmap and is pushed onto the view's history together with the native
 * feature data. The UI thread then dismisses the loading indicator and redraws. Taps outside the
 * image bounds only dismiss the loading indicator.
 */
package com.galnovio.graphlibray.view.beauty;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galnovio.graphlibray.jni.BeautyJni;
import com.galnovio.wonderfie.WFApp;

import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

final class BeautyView$2 implements Runnable {
    final BeautyView view;
    private final Map values;

    BeautyView$2(BeautyView beautyView, Map map) {
        this.view = beautyView;
        this.values = map;
    }

    @Override
    public final void run() {
        int i;
        Bitmap input;
        float cx = (Float) this.values.get("cx");
        float cy = (Float) this.values.get("cy");
        Bitmap createBitmap;
        Mat inputImage;
        Mat outputImage;
        // Only a tap inside the drawn image is processed; the int casts drop the fractions before
        // the test.
        if (this.view.bounds.contains((int) cx, (int) cy)) {
            // Subtracts the image's on-screen origin, then divides by scale and density; for
            // example cx 300 with bounds.left 100, scale 2 and density 2 becomes (300 - 100) / 2 /
            // 2 = 50.
            cx = (cx - ((float) this.view.bounds.left)) / this.view.scale;
            cx /= this.view.density;
            cy = (cy - ((float) this.view.bounds.top)) / this.view.scale;
            cy /= this.view.density;
            // The brush radius goes through the same divisions, so radius 40 with those values
            // gives 10, and the int cast truncates.
            i = (int) (((float) ((Integer) this.values.get("radius")).intValue()) / this.view.scale / this.view.density);
            // Edits stack on the last result when one exists; otherwise they start from the
            // original bitmap.
            if (this.view.editedBitmap == null) {
                input = this.view.originalBitmap;
            } else {
                input = this.view.editedBitmap;
            }
            // 祛痘
            if (this.view.mode == BeautyView.MODE_ACNE) {
                BeautyView beautyView = this.view;
                BeautyJni beautyJni = this.view.jni;
                inputImage = new Mat();
                Utils.bitmapToMat(input, inputImage);
                beautyJni.acne(inputImage.i(), (int) cx, (int) cy, i);
                // The bitmap is sized from the Mat after the native call has run on it.
                createBitmap = Bitmap.createBitmap(inputImage.h(), inputImage.g(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(inputImage, createBitmap);
                inputImage.c();
                beautyView.editedBitmap = createBitmap;
            // 局部放大
            } else if (this.view.mode == BeautyView.MODE_ENLARGER) {
                BeautyView beautyView2 = this.view;
                BeautyJni beautyJni2 = this.view.jni;
                inputImage = new Mat();
                Utils.bitmapToMat(input, inputImage);
                outputImage = new Mat();
                beautyJni2.enlarger(inputImage.i(), outputImage.i(), (int) cx, (int) cy, i);
                createBitmap = Bitmap.createBitmap(outputImage.h(), outputImage.g(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(outputImage, createBitmap);
                outputImage.c();
                inputImage.c();
                beautyView2.editedBitmap = createBitmap;
            }
            // Runs after either branch and before the UI callback, so history and editedBitmap
            // agree when the view redraws.
            this.view.history.add(this.view.editedBitmap, null, null);
            this.view.history.setFeatureTmp(this.view.jni.getFeatureTmp());
            ((Activity) this.view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    WFApp.getInstance().dismissLoading();
                    BeautyView$2.this.view.invalidate();
                }
            });
            return;
        }
        ((Activity) this.view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                WFApp.getInstance().dismissLoading();
            }
        });
    }
}
