/*
 * Keeps a list of PinchWidgets drawn in order, so the last one is on top, plus one selected widget
 * framed with a close icon at its top-left corner and a zoom icon at its bottom-right. A
 * touch-down first checks those corners of the selected widget, then picks the topmost editable
 * widget under the finger. Later moves drag it, or scale and turn it, either from two fingers or
 * from the zoom corner about its centre. The last position, span and angle are kept between
 * events, so each move applies only the change since the previous one. Both the listener
 * interfaces and the ActionCallbacks are told of selection, removal and edit taps.
 */
package com.galnovio.wonderfie.view.multiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnovio.wonderfie.image.ActionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas of pictures and texts (PinchWidget) the user lays out: a touch selects the topmost one
 * under the finger and drags it, two fingers (or the zoom corner) scale and turn it, the close
 * corner removes it, and a tap on the selected text asks to edit it.
 */
public class MultiTouchView extends View {

    public interface OnWidgetSelectListener {
        void onWidgetSelected(PinchWidget widget);
    }

    public interface OnWidgetChangeListener {
        void onWidgetChanged(PinchWidget widget);
    }

    public interface OnWidgetEditListener {
        void onWidgetEdit(PinchWidget widget);
    }

    private final List<PinchWidget> widgets = new ArrayList<PinchWidget>();
    private PinchWidget current;
    private Bitmap closeIcon;
    private Bitmap zoomIcon;
    private int iconWidth;
    private int iconHeight;
    private OnWidgetSelectListener selectListener;
    private OnWidgetChangeListener changeListener;
    private OnWidgetEditListener editListener;
    private ActionCallback selectCallback;
    private ActionCallback deleteCallback;
    private ActionCallback emptyTouchCallback;
    private ActionCallback editCallback;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private float lastSpan;
    private double lastAngle;
    private boolean moved;
    private boolean zooming;
    private boolean wasSelected;

    public MultiTouchView(Context context) {
        this(context, null);
    }

    public MultiTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(0xFFFFFFFF);
    }

    /**
     * The icon size fields are shared with setZoomIcon, so whichever is called last sets the size
     * for both icons.
     */
    public void setCloseIcon(Bitmap icon, int width, int height) {
        closeIcon = icon;
        iconWidth = width;
        iconHeight = height;
    }

    public void setZoomIcon(Bitmap icon, int width, int height) {
        zoomIcon = icon;
        iconWidth = width;
        iconHeight = height;
    }

    public void setListeners(OnWidgetSelectListener select, OnWidgetChangeListener change, OnWidgetEditListener edit) {
        selectListener = select;
        changeListener = change;
        editListener = edit;
    }

    /**
     * Callbacks of the page editor: a widget was selected, the selected one was removed, a touch
     * on no widget let the selected one go (the touch goes on to the views below).
     */
    public void setCallbacks(ActionCallback select, ActionCallback delete, ActionCallback emptyTouch) {
        selectCallback = select;
        deleteCallback = delete;
        emptyTouchCallback = emptyTouch;
    }

    /** Told when the selected text is tapped again. */
    public void setOnEditListener(ActionCallback edit) {
        editCallback = edit;
    }

    /**
     * ActionCallbacks are fired with a null message, and an unset one is skipped.
     */
    private static void call(ActionCallback callback) {
        if (callback != null) {
            callback.onAction(null);
        }
    }

    public void clearWidgets() {
        widgets.clear();
        current = null;
    }

    public void addWidget(PinchWidget widget) {
        widgets.add(widget);
        invalidate();
    }

    public void selectWidget(PinchWidget widget) {
        current = widget;
        invalidate();
    }

    /**
     * The list itself is returned, so changes made through it show on the next draw.
     */
    public List<PinchWidget> getWidgets() {
        return widgets;
    }

    public PinchWidget getCurrentWidget() {
        return current;
    }

    public void clearSelection() {
        current = null;
    }

    private boolean onCorner(float x, float y, float cx, float cy) {
        // The touch area reaches a full icon width and height from the corner, twice the half size
        // the icon is drawn at. With iconWidth 40, the icon spans 20 on each side of the corner
        // but taps count up to 40 away.
        return Math.abs(x - cx) <= iconWidth && Math.abs(y - cy) <= iconHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // These are reset for each gesture; ACTION_UP reads moved and the move branch
                // reads zooming.
                moved = false;
                zooming = false;
                lastX = x;
                lastY = y;
                // Corners are tested before the hit test, so they work even where they stick out
                // beyond the picture.
                if (current != null && current.isEditable()) {
                    RectF b = current.getBounds();
                    if (closeIcon != null && onCorner(x, y, b.left, b.top)) {
                        // The widget leaves the list before the change listener is told, and the
                        // listener is handed the removed widget.
                        widgets.remove(current);
                        PinchWidget removed = current;
                        current = null;
                        invalidate();
                        if (changeListener != null) {
                            changeListener.onWidgetChanged(removed);
                        }
                        call(deleteCallback);
                        return true;
                    }
                    if (zoomIcon != null && onCorner(x, y, b.right, b.bottom)) {
                        zooming = true;
                        // Zooming from the corner measures from the widget's centre to the finger.
                        // Later moves then scale by the ratio of distances and turn by the change
                        // in angle about the centre.
                        lastSpan = (float) Math.hypot(x - current.getCenterX(), y - current.getCenterY());
                        lastAngle = Math.toDegrees(Math.atan2(y - current.getCenterY(), x - current.getCenterX()));
                        return true;
                    }
                }
                PinchWidget hit = null;
                // Searching from the end finds the widget drawn last, the one on top; widgets that
                // are not editable can't be picked.
                for (int i = widgets.size() - 1; i >= 0; i--) {
                    if (widgets.get(i).isEditable() && widgets.get(i).contains(x, y)) {
                        hit = widgets.get(i);
                        break;
                    }
                }
                // Remembered so that only a tap on a text that was already selected asks for
                // editing, not the tap that selects it.
                wasSelected = hit != null && hit == current;
                if (hit == null) {
                    if (current != null) {
                        current = null;
                        invalidate();
                        call(emptyTouchCallback);
                    }
                    // Returning false on the down lets the touch go to the views below, and the
                    // platform then sends this view nothing more of that gesture.
                    return false;
                }
                if (hit != current) {
                    current = hit;
                    if (selectListener != null) {
                        selectListener.onWidgetSelected(hit);
                    }
                    call(selectCallback);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Span and angle are set when the second finger lands, so the first two-finger
                    // move compares against this starting pair.
                    lastSpan = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    lastAngle = Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                // A lastSpan above 0 means a two-finger start was recorded. For example, fingers
                // going from 100 to 150 apart and from 0 to 10 degrees scale the widget by 1.5 and
                // turn it 10 degrees.
                if (event.getPointerCount() >= 2 && lastSpan > 0) {
                    float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    double angle = Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                    current.zoomBy(span / lastSpan, (float) (angle - lastAngle));
                    lastSpan = span;
                    lastAngle = angle;
                } else if (zooming) {
                    float span = (float) Math.hypot(x - current.getCenterX(), y - current.getCenterY());
                    double angle = Math.toDegrees(Math.atan2(y - current.getCenterY(), x - current.getCenterX()));
                    // The guard keeps a zero span from being divided by; on the first corner move,
                    // lastSpan was already set on the down.
                    if (lastSpan > 0) {
                        current.zoomBy(span / lastSpan, (float) (angle - lastAngle));
                    }
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    // One finger drags the widget by the change since the last event.
                    current.moveBy(x - lastX, y - lastY);
                }
                // A move of over 2 px on either axis, or any corner zoom, marks the gesture as a
                // change rather than a tap. Once set, it stays set until the next down.
                moved = moved || Math.abs(x - lastX) > 2 || Math.abs(y - lastY) > 2 || zooming;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer still down among the first two is index 1 if index 0 lifted, else
                // index 0. Restarting from it keeps the following single-finger drag from jumping.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    if (moved) {
                        if (changeListener != null) {
                            changeListener.onWidgetChanged(current);
                        }
                    } else if (wasSelected && current instanceof PinchTextWidget) {
                        if (editListener != null) {
                            editListener.onWidgetEdit(current);
                        }
                        call(editCallback);
                    }
                }
                // Cleared so the two-finger branch stays off until a new second finger sets a
                // span.
                lastSpan = 0;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (PinchWidget widget : widgets) {
            widget.draw(canvas);
        }
        // The frame and icons are drawn only while the selected widget is still in the list.
        if (current != null && current.isEditable() && widgets.contains(current)) {
            RectF b = current.getBounds();
            canvas.drawRect(b, borderPaint);
            if (closeIcon != null) {
                // The icon is drawn centred on the corner at its given size.
                canvas.drawBitmap(closeIcon, null, new RectF(b.left - iconWidth / 2f, b.top - iconHeight / 2f,
                        b.left + iconWidth / 2f, b.top + iconHeight / 2f), null);
            }
            if (zoomIcon != null) {
                canvas.drawBitmap(zoomIcon, null, new RectF(b.right - iconWidth / 2f, b.bottom - iconHeight / 2f,
                        b.right + iconWidth / 2f, b.bottom + iconHeight / 2f), null);
            }
        }
    }
}
