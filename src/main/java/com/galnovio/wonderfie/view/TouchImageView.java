/*
 * Places a photo in a slot with a matrix and lets the user pan and pinch it, while it always
 * covers the whole slot. fit() builds the starting matrix whenever the bitmap, size, initial
 * matrix or face width changes. It copies the initial matrix if one is set; otherwise it scales
 * the photo to cover and centres it, or centres the face as far as the crop allows. Touch moves
 * and zooms post changes onto the same matrix, and keepFilled pulls it back to cover the slot.
 */
package com.galnovio.wonderfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A photo in a page slot that fills the slot (cropping what overflows) and is moved with one
 * finger and zoomed with two. A found face (in the coordinates of the photo at faceBaseWidth) is
 * brought toward the slot centre when the photo is first fitted; a given initial matrix is used
 * instead of fitting.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private Matrix initMatrix;
    private Rect faceRect;
    private int faceBaseWidth;
    /**
     * Set by touch edits and fitToFace; cleared only by resetImage and clearChanged.
     */
    private boolean changed;
    private GestureDetector gestureDetector;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        // Without a drawable, or before the view is measured, there is nothing to fit;
        // onSizeChanged calls back here once the size is known.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (initMatrix != null) {
            // The saved matrix is copied as is, with no check that it covers the view.
            matrix.set(initMatrix);
        } else {
            float width = getDrawable().getIntrinsicWidth();
            float height = getDrawable().getIntrinsicHeight();
            // The larger ratio covers the view in both directions: a 1000x500 photo in a 300x300
            // view scales by 0.6, giving 600x300, and dx of -150 centres it.
            float scale = Math.max(getWidth() / width, getHeight() / height);
            float dx = (getWidth() - width * scale) / 2;
            float dy = (getHeight() - height * scale) / 2;
            if (faceRect != null && faceBaseWidth > 0) {
                // Face coordinates are in a photo faceBaseWidth wide; width/faceBaseWidth maps
                // them to the drawable, and scale maps them to the view. For example, face base
                // 500 with a 1000-wide drawable and scale 0.6 gives 1.2.
                float faceScale = width / faceBaseWidth * scale;
                // The translation puts the face centre at the view centre, then clamps it between
                // view width minus scaled width and 0 so no empty edge shows. Continuing the
                // example, a face centred at x 400 gives 150 - 480 = -330, clamped to -300.
                dx = clamp(getWidth() / 2f - faceRect.exactCenterX() * faceScale, getWidth() - width * scale, 0);
                dy = clamp(getHeight() / 2f - faceRect.exactCenterY() * faceScale, getHeight() - height * scale, 0);
            }
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Forgets the matrix, face and changes of the photo shown before and fits the photo shown. */
    public void resetImage() {
        initMatrix = null;
        faceRect = null;
        faceBaseWidth = 0;
        changed = false;
        fit();
    }

    public void setInitMatrix(Matrix initMatrix) {
        this.initMatrix = initMatrix;
        fit();
    }

    public Matrix getCurrentMatrix() {
        // Returns a copy, so callers cannot change the shown matrix through it; null when no photo
        // is shown.
        return getDrawable() == null ? null : new Matrix(matrix);
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(Rect faceRect) {
        // Only stored; it takes effect at the next fit(), such as the one run by setFaceBaseWidth.
        this.faceRect = faceRect;
    }

    public int getFaceBaseWidth() {
        return faceBaseWidth;
    }

    /** With the face rect set first, fits the photo on the face (unless an initial matrix is set). */
    public void setFaceBaseWidth(int faceBaseWidth) {
        this.faceBaseWidth = faceBaseWidth;
        fit();
    }

    /** Fits the photo again, its face toward the centre (the initial matrix is dropped). */
    public void fitToFace() {
        initMatrix = null;
        // Counted as a user change, unlike the fit done by resetImage.
        changed = true;
        fit();
    }

    public boolean isChanged() {
        return changed;
    }

    public void clearChanged() {
        changed = false;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector sees every event first, so taps and other gestures it handles still
            // arrive while panning and zooming run below.
            gestureDetector.onTouchEvent(event);
        }
        if (getDrawable() == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting distance between the first two fingers, for the pinch.
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, tracking moves to the other so the next
                // one-finger move does not jump; if index 0 lifts, pointer 1 is kept.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    // Skipping a zero span avoids dividing by zero when both fingers share a
                    // point.
                    if (lastSpan > 0 && span > 0) {
                        float scale = span / lastSpan;
                        // Zoom is about the view centre, not the point between the fingers; e.g. a
                        // span going from 200 to 220 scales by 1.1.
                        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                    }
                    lastSpan = span;
                } else {
                    // One finger pans by its movement since the last event.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // The correction runs after every move, so a pinch in past covering or a pan past
                // an edge is undone before the matrix is shown.
                keepFilled();
                changed = true;
                setImageMatrix(matrix);
                break;
            default:
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Keeps the photo covering the whole view. */
    private void keepFilled() {
        // Maps the photo's own bounds through the matrix to find where it sits in the view.
        RectF bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(bounds);
        if (bounds.width() < getWidth() || bounds.height() < getHeight()) {
            // If the photo no longer covers the view, it is scaled up about its top-left corner by
            // the larger shortfall ratio; e.g. 240x300 in a 300x300 view scales by 1.25.
            float scale = Math.max(getWidth() / bounds.width(), getHeight() / bounds.height());
            matrix.postScale(scale, scale, bounds.left, bounds.top);
            bounds.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            matrix.mapRect(bounds);
        }
        // Then shifts the photo so no gap shows: a left edge at 20 moves by -20, and a right edge
        // at 280 in a 300-wide view moves right by 20.
        matrix.postTranslate(clamp(0, getWidth() - bounds.right, -bounds.left), clamp(0, getHeight() - bounds.bottom, -bounds.top));
    }
}
