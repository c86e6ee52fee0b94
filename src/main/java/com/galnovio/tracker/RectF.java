/*
 * A mutable box, top-left corner plus size, with every field starting at 0; KCFTracker.update
 * moves only x and y onto the match and leaves width and height as they were.
 */
package com.galnovio.tracker;

/**
 * The box a tracker follows, in frame pixels.
 */
public final class RectF {
    private float x;
    private float y;
    private float width;
    private float height;

    public final float getX() {
        return x;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final float getY() {
        return y;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final float getWidth() {
        return width;
    }

    public final void setWidth(float width) {
        this.width = width;
    }

    public final float getHeight() {
        return height;
    }

    public final void setHeight(float height) {
        this.height = height;
    }
}
