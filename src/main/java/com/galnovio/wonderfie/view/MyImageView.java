/*
 * Clips its drawing to a rounded rectangle the size of the view, with one radius per corner. It
 * also tells an optional listener once a non-null bitmap has been set and the view has a size.
 * Setting a bitmap marks a load as pending; it is reported at once if the view already has a
 * width, otherwise at the next layout.
 */
package com.galnovio.wonderfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnovio.wonderfie.image.ActionCallback;

/**
 * An image view whose corners are clipped round (radii in pixels: top left, top right, bottom
 * right, bottom left).
 */
public class MyImageView extends ImageView {

    private ActionCallback onLoadListener;
    private boolean loadPending;

    /**
     * Path.addRoundRect takes an x and a y radius per corner, so each of the four corners fills
     * two slots with the same value.
     */
    private final float[] radii = new float[8];
    private final Path clip = new Path();

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            radii[2 * i] = corners[i];
            radii[2 * i + 1] = corners[i];
        }
        invalidate();
    }

    public void setCornerRadius(float radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    /** Told each time a bitmap is set, once the view has its size. */
    public void setOnLoadListener(ActionCallback listener) {
        onLoadListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap clears any pending report, so no listener call follows it.
        loadPending = bm != null;
        if (getWidth() > 0) {
            tellLoaded();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        tellLoaded();
    }

    private void tellLoaded() {
        if (onLoadListener != null && loadPending) {
            // Clearing the flag before the call means each bitmap is reported once, even though
            // onLayout runs many times.
            loadPending = false;
            onLoadListener.onAction(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip path is rebuilt on each draw so it follows size changes; save and restore keep
        // the clip from reaching later drawing on the canvas.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
