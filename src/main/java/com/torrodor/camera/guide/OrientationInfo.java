package com.torrodor.camera.guide;

import android.util.DisplayMetrics;

/**
 * The frame the face views draw in (the display size) and the rotation the user holds it at.
 */
public final class OrientationInfo {
    private int width;
    private int height;
    private int rotation;

    public OrientationInfo(DisplayMetrics metrics, int rotation) {
        // The size is copied once; later display changes need the setters.
        this.width = metrics.widthPixels;
        this.height = metrics.heightPixels;
        this.rotation = rotation;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getRotation() {
        return rotation;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * True when the user holds the device across the frame's long side (90 or 270 degrees).
     */
    public final boolean isTurned() {
        // Only exact 90 and 270 count; other angles read as upright.
        return rotation == 90 || rotation == 270;
    }

    // stick overlays: how much the target box grows, e.g. 0.15 in low light
    private float zoom;

    /**
     * Defaults to 0, which leaves the stick box at a third of the short side.
     */
    public final float getZoom() {
        return zoom;
    }

    public final void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
