/*
 * Intercepts a touch that starts on a child carrying a DragTag and moves that child by the
 * finger's travel. On ACTION_DOWN the child is picked. Later move events shift its left and top
 * margins within the layout bounds and lay it out at once, and up or cancel ends the drag. Touches
 * that start elsewhere pass to the children and normal RelativeLayout handling.
 */
package com.galnovio.wonderfie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children tagged with a DragTag can be dragged with a finger. The child
 * keeps its size and moves by its left/top margins, clamped inside the layout; the listener hears
 * of each move.
 */
public class DragRelativeLayout extends RelativeLayout {
    private DragListener dragListener;
    /**
     * The child being dragged, or null; it is set only on ACTION_DOWN in onInterceptTouchEvent.
     */
    private View dragging;
    private float lastX;
    private float lastY;

    public DragRelativeLayout(Context context) {
        super(context);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = null;
            // Walks from the last child down, so where draggable children overlap, the one drawn
            // on top is taken.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getTag() instanceof DragTag && event.getX() >= child.getLeft()
                        && event.getX() < child.getRight() && event.getY() >= child.getTop()
                        && event.getY() < child.getBottom()) {
                    dragging = child;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                }
            }
        }
        // Returning true for a hit takes the rest of the gesture from the children, so the drag is
        // handled in onTouchEvent.
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no dragged child, the event goes to normal RelativeLayout handling.
        if (dragging == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            LayoutParams params = (LayoutParams) dragging.getLayoutParams();
            // The new position is the child's current left/top plus the finger's movement since
            // the last event.
            int left = (int) (dragging.getLeft() + event.getX() - lastX);
            int top = (int) (dragging.getTop() + event.getY() - lastY);
            // Clamping keeps the child fully inside. For example, with width 500 and a child 120
            // wide, a proposed left of 450 gives 380 and -20 gives 0. A child wider than the
            // layout gets 0.
            params.leftMargin = Math.max(0, Math.min(left, getWidth() - dragging.getWidth()));
            params.topMargin = Math.max(0, Math.min(top, getHeight() - dragging.getHeight()));
            // Laying the child out directly moves it on this frame; the margins are also stored so
            // a later layout pass places it at the same spot.
            dragging.layout(params.leftMargin, params.topMargin,
                    params.leftMargin + dragging.getWidth(), params.topMargin + dragging.getHeight());
            dragging.setLayoutParams(params);
            lastX = event.getX();
            lastY = event.getY();
            if (dragListener != null) {
                dragListener.onDragged(dragging);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = null;
        }
        return true;
    }

    /**
     * Marks a child as draggable.
     */
    public static final class DragTag {
    }

    public interface DragListener {
        void onDragged(View view);
    }
}
