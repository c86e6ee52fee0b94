/*
 * Holds one child at index 0 and turns it by the stored angle. setAngle normalizes the angle and
 * asks for a new layout. onMeasure swaps the measure specs when the child lies sideways, so this
 * view takes the child's turned bounding box as its own size. onLayout then places the child
 * centred at its unturned measured size and rotates it about its own centre. Children past the
 * first are never measured or laid out.
 */
package com.torrodor.rotate.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child and turns it by a quarter-turn angle (0, 90, 180, 270), so overlays stay upright
 * while the screen keeps its orientation. At 90 and 270 the child is measured with width and
 * height swapped.
 */
public class RotateLayout extends ViewGroup {

    /**
     * Starts at 0; setAngle keeps it within 0..359, and only 90 and 270 count as sideways.
     */
    private int angle;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param degrees any multiple of 90; kept as 0..270
     */
    public void setAngle(int degrees) {
        // The double modulo keeps negative input in range: for -90, -90 % 360 is -90, adding 360
        // gives 270, and % 360 leaves 270; for 450 the result is 90.
        int normalized = ((degrees % 360) + 360) % 360;
        // Only a real change triggers layout, so setting the same angle again costs nothing.
        if (normalized != angle) {
            angle = normalized;
            requestLayout();
        }
    }

    public int getAngle() {
        return angle;
    }

    private boolean sideways() {
        return angle == 90 || angle == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        if (sideways()) {
            // The specs are swapped so the child is measured against the turned space, and its
            // sizes are swapped back for this view: a child measured 200 wide and 100 tall makes
            // this view 100 wide and 200 tall.
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(child.getMeasuredHeight(), child.getMeasuredWidth());
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        int width = r - l;
        int height = b - t;
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        // Centring uses the unturned size. A 200x100 child in a 100x200 parent goes to left -50,
        // top 50, which centres it at (50, 100); turned a quarter, it then covers the parent
        // exactly.
        int left = (width - childWidth) / 2;
        int top = (height - childHeight) / 2;
        child.layout(left, top, left + childWidth, top + childHeight);
        child.setPivotX(childWidth / 2f);
        child.setPivotY(childHeight / 2f);
        // A positive View rotation turns clockwise, so the negative angle turns the child the
        // other way. The pivot is set on each layout because the measured size can change between
        // layouts.
        child.setRotation(-angle);
    }
}
