package com.torrodor.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

/**
 * Preview frames for software face tracking: a grey NV21 frame with a plain drawn face (hair, a
 * light oval, brows, eyes, nose and mouth) that the shipped frontal-face cascade finds; and
 * surfaces that can be drawn on, for the overlays that draw on their surface.
 */
public final class FaceFrames {

    private FaceFrames() {
    }

    /**
     * A width x height frame with a face of the given size centred at cx, cy of the upright
     * picture, which is the frame turned direction quarter turns clockwise (as the face detector
     * is told to turn it): 0 for a frame that stands upright.
     */
    public static byte[] nv21(int width, int height, int cx, int cy, int size, int direction) {
        // Only luma is drawn; chroma stays neutral at 128.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // each quarter turn clockwise takes x, y of an image h high to h - y, x
                int ux = x;
                // Maps each frame pixel to the upright picture. The height used alternates between
                // height and width as the picture turns. Example: direction 1 in a 640 x 480 frame
                // takes x 0, y 0 to 480, 0.
                int uy = y;
                for (int turn = 0; turn < direction; turn++) {
                    int t = (turn % 2 == 0 ? height : width) - uy;
                    uy = ux;
                    ux = t;
                }
                // Shape sizes below are fractions of size.
                double u = (ux - cx) / (double) size;
                double v = (uy - cy) / (double) size;
                // Background 100. The hair oval comes first and the face oval overrides it, so the
                // hair shows only around the face.
                int grey = 100;
                if (in(u, v, 0, -0.05, 0.46, 0.62)) {
                    grey = 40;
                }
                if (in(u, v, 0, 0.05, 0.40, 0.55)) {
                    grey = 200;
                    // Features are drawn only inside the face oval. |u| gives two brows and two
                    // eyes mirrored about the centre.
                    if (in(Math.abs(u), v, 0.17, -0.20, 0.12, 0.03)) {
                        grey = 50;
                    } else if (in(Math.abs(u), v, 0.17, -0.08, 0.09, 0.045)) {
                        grey = 30;
                    } else if (in(u, v, 0, 0.14, 0.07, 0.03)) {
                        grey = 120;
                    } else if (in(u, v, 0, 0.30, 0.15, 0.04)) {
                        grey = 60;
                    }
                }
                frame[y * width + x] = (byte) grey;
            }
        }
        return frame;
    }

    /** Whether anything is drawn on the bitmap. */
    public static boolean drawn(Bitmap bitmap) {
        // A fresh ARGB_8888 bitmap is all 0, so any pixel drawn in a non-zero colour counts.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel != 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean in(double u, double v, double cu, double cv, double ru, double rv) {
        // Strictly inside the ellipse centred at cu, cv with radii ru, rv. Points on the edge are
        // outside.
        return (u - cu) * (u - cu) / (ru * ru) + (v - cv) * (v - cv) / (rv * rv) < 1;
    }

    /**
     * Robolectric's surface holder gives no canvas; with this shadow it gives one over a bitmap,
     * so what an overlay draws on its surface can be looked at.
     */
    @Implements(SurfaceView.class)
    public static class DrawnSurface extends ShadowSurfaceView {
        /**
         * Created on the first lockCanvas and kept, so later draws pile up on the same bitmap.
         */
        public Bitmap bitmap;

        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                if (bitmap == null) {
                    // 1000 x 1000 whatever the view's size.
                    bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
                }
                return new Canvas(bitmap);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // The same holder is returned here and by getFakeSurfaceHolder, so callbacks the view
            // registers can be reached through either.
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }
}
