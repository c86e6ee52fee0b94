/*
 * Displays a bitmap through an image matrix. fit() maps the drawable's intrinsic bounds onto the
 * view, centred, and runs again on size changes and new bitmaps. A ScaleGestureDetector that
 * receives every touch post-scales the same matrix about the fingers' focus point, keeping the
 * running scale between 1 and 4.
 */
package com.galnovio.graphlibray.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted in the view; pinching zooms it (1x to 4x) around the fingers.
 */
public class ZoomImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only affects drawing when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the total scale, then turns it back into the step to apply. At scale 3.5
                // with a gesture factor of 1.5, the step is 4/3.5, about 1.14, so the total lands
                // exactly on 4.
                float factor = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Shows the bitmap fitted and centred, keeping the zoom reset.
     */
    public void showBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // The scale is reset before fitting so the next pinch counts from the fitted size.
        scale = 1f;
        fit();
    }

    /**
     * Shows the bitmap (for comparing) in place of the edited one; null ends it.
     */
    public void showOriginal(Bitmap bitmap) {
        // A null bitmap leaves the current picture in place.
        if (bitmap != null) {
            setImageBitmap(bitmap);
            fit();
        }
    }

    private void fit() {
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture, including the second finger, coming to
        // this view.
        return true;
    }
}
