/*
 * Draws a green 4-pixel outline for each box handed to setResults, scaling preview coordinates to
 * the view's size and flipping boxes left to right when the camera facing is 1. setPreviewSize
 * should match the frame the boxes came from; setResults redraws through postInvalidate, so it may
 * be called from any thread.
 */
package com.torrodor.camare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the boxes of the gestures found in the last preview frame over the preview, scaled from
 * the preview size and mirrored for the front camera.
 */
public final class GestureRecognitionView extends View {
    private final Paint paint = new Paint();
    private org.opencv.core.c[] results = new org.opencv.core.c[0];
    private int cameraFacing;
    /**
     * Both start at 1, and setPreviewSize clamps to at least 1, so the scales in onDraw never
     * divide by zero.
     */
    private int previewWidth = 1;
    private int previewHeight = 1;

    public GestureRecognitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public final void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public final void setPreviewSize(int width, int height) {
        previewWidth = Math.max(1, width);
        previewHeight = Math.max(1, height);
    }

    public final void setResults(org.opencv.core.c[] results) {
        this.results = results;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a 640x480 preview on a 1280x960 view gives sx = sy = 2, so every preview coordinate
        // doubles.
        float sx = (float) getWidth() / previewWidth;
        float sy = (float) getHeight() / previewHeight;
        for (org.opencv.core.c r : results) {
            // Facing 1 flips the box across the view's width.
            float left = cameraFacing == 1 ? getWidth() - (r.a + r.c) * sx : r.a * sx;
            canvas.drawRect(left, r.b * sy, left + r.c * sx, (r.b + r.d) * sy, paint);
        }
    }
}
