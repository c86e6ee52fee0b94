package com.galnovio.wonderfie.view.multiview;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A widget drawn by MultiTouchView that can be moved, pinched and rotated: its centre, angle
 * (degrees) and scale within its container, and its unscaled size.
 */
public abstract class PinchWidget {

    protected float centerX;
    protected float centerY;
    protected float angle;
    protected float scaleFactor = 1.0f;
    protected float minX;
    protected float minY;
    protected float maxX;
    protected float maxY;

    /** The widget's unscaled content width. */
    public abstract float getWidth();

    /** The widget's unscaled content height. */
    public abstract float getHeight();

    /** Draws the content centred on (0, 0), unscaled. */
    protected abstract void drawContent(Canvas canvas);

    /** Puts the widget in the middle of a container of the size; it stays inside its bounds. */
    public void setContainerSize(int width, int height) {
        minX = 0;
        minY = 0;
        maxX = width;
        maxY = height;
        centerX = width / 2.0f;
        centerY = height / 2.0f;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        canvas.scale(scaleFactor, scaleFactor);
        drawContent(canvas);
        canvas.restore();
    }

    /** @return whether the point (container coordinates) falls on the widget */
    public boolean contains(float x, float y) {
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        inverse.postTranslate(-centerX, -centerY);
        inverse.postRotate(-angle);
        inverse.postScale(1 / scaleFactor, 1 / scaleFactor);
        inverse.mapPoints(point);
        return Math.abs(point[0]) <= getWidth() / 2 && Math.abs(point[1]) <= getHeight() / 2;
    }

    public void moveBy(float dx, float dy) {
        centerX = Math.max(minX, Math.min(maxX, centerX + dx));
        centerY = Math.max(minY, Math.min(maxY, centerY + dy));
    }

    public void scaleAndRotate(float scale, float degrees) {
        scaleFactor = Math.max(0.2f, Math.min(10f, scaleFactor * scale));
        angle = (angle + degrees) % 360;
    }

    public float getDisplayWidth() {
        return getWidth() * scaleFactor;
    }

    public float getDisplayHeight() {
        return getHeight() * scaleFactor;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getAngle() {
        return angle;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }
}
