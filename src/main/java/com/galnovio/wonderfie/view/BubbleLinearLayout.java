/*
 * Draws a dark triangular pointer on the bottom edge of a linear layout, under the horizontal
 * centre of an anchor view. The anchor is set first. updateBubble then works out the pointer
 * position from both views' screen positions and redraws; until then, nothing extra is drawn.
 */
package com.galnovio.wonderfie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel drawn as a speech bubble whose pointer sits under the anchor view.
 */
public class BubbleLinearLayout extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View anchor;
    private float pointerX = -1;

    public BubbleLinearLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing this flag lets the pointer be painted.
        setWillNotDraw(false);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setAnchorView(View anchor) {
        this.anchor = anchor;
    }

    /** Moves the pointer under the anchor's centre. */
    public void updateBubble() {
        if (anchor != null) {
            int[] a = new int[2];
            int[] me = new int[2];
            anchor.getLocationOnScreen(a);
            getLocationOnScreen(me);
            // Example: an anchor at screen x 300 and 80 wide, with this layout at x 100, gives
            // pointerX 240 in this view's own coordinates.
            pointerX = a[0] - me[0] + anchor.getWidth() / 2f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pointerX >= 0) {
            // The pointer's height and half-width are one eighth of the view height, e.g. 16 px
            // for a 128 px panel, with the tip pointing up from the bottom edge.
            float size = getHeight() / 8f;
            Path path = new Path();
            path.moveTo(pointerX - size, getHeight());
            path.lineTo(pointerX, getHeight() - size);
            path.lineTo(pointerX + size, getHeight());
            path.close();
            paint.setColor(0xFF303030);
            canvas.drawPath(path, paint);
        }
    }
}
