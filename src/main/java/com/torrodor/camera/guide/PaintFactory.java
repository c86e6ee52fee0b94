/*
 * Builds a new anti-aliased outline paint on each call, so a caller can change one paint without
 * affecting the others.
 */
package com.torrodor.camera.guide;

import android.graphics.Paint;

/**
 * Outline paints for the face and guide boxes.
 */
public final class PaintFactory {
    private PaintFactory() {
    }

    public static Paint createPaint(int color, int strokeWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }
}
