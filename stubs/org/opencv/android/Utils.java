/*
 * Stand-in for org.opencv.android.Utils (the Android part of OpenCV, which org.openpnp:opencv
 * lacks): copies an ARGB_8888 bitmap into an 8-bit RGBA Mat and back through the pixel arrays.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

public class Utils {

    /**
     * unPremultiplyAlpha is ignored here, unlike OpenCV, which honors it.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            rgba[i * 4] = (byte) Color.red(p);
            rgba[i * 4 + 1] = (byte) Color.green(p);
            rgba[i * 4 + 2] = (byte) Color.blue(p);
            rgba[i * 4 + 3] = (byte) Color.alpha(p);
        }
        mat.create(h, w, org.opencv.core.a.d);
        mat.put(0, 0, rgba);
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /**
     * premultiplyAlpha is ignored here, unlike OpenCV, which premultiplies four-channel pixels
     * when it is true.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        int w = mat.cols();
        int h = mat.rows();
        if (w != bmp.getWidth() || h != bmp.getHeight()) {
            throw new IllegalArgumentException("Mat and Bitmap differ in size");
        }
        int ch = mat.channels();
        byte[] data = new byte[w * h * ch];
        mat.get(0, 0, data);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int o = i * ch;
            if (ch == 1) {
                int g = data[o] & 0xff;
                px[i] = Color.argb(255, g, g, g);
            } else {
                int a = ch == 4 ? data[o + 3] & 0xff : 255;
                px[i] = Color.argb(a, data[o] & 0xff, data[o + 1] & 0xff, data[o + 2] & 0xff);
            }
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }
}
