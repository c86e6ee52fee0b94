package com.galnovio.graphlibray.view.beauty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Map;

/**
 * Something a BeautyView draws over its picture and lets the user move: the view's mode, its size,
 * the picture's rectangle, and whether it is hidden for now.
 */
public abstract class Overlay {
    protected final int mode;
    protected final int width;
    protected final int height;
    /**
     * This is the view's own Rect passed in, not a copy.
     */
    protected final Rect bounds;
    /**
     * Set through setSuspended by the subclass; it means hidden for now.
     */
    protected boolean suspended;

    /**
     * The width and height are the view's size in pixels; the mode is one of BeautyView's MODE
     * values.
     */
    public Overlay(int mode, int width, int height, Rect bounds) {
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.bounds = bounds;
    }

    public abstract void reset();

    public abstract void drawUnder(Canvas canvas);

    public abstract void drawUnderWithImage(Canvas canvas, Bitmap bitmap);

    public abstract void setAccentColor(int color);

    public abstract void drawHandles(Canvas canvas, Bitmap bitmap);

    public abstract void drawOver(Canvas canvas);

    public abstract void onTouch(MotionEvent motionEvent);

    public abstract void setSuspended(boolean value);

    /**
     * @return the positions and sizes the overlay's handles stand for
     */
    public abstract Map<String, Object> getHandleState();
}
