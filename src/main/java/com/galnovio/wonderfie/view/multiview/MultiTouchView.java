package com.galnovio.wonderfie.view.multiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnovio.wonderfie.image.ActionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws pinch widgets over a page and lets them be picked, moved with one finger, pinched and
 * turned with two, or with the zoom handle at the selected widget's bottom right corner; the
 * delete handle at its top left removes it. Callbacks: a widget was selected, a widget was
 * deleted, empty space was touched; a tap on the selected widget asks to edit it.
 */
public class MultiTouchView extends View {

    private final List<PinchWidget> widgets = new ArrayList<PinchWidget>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PinchWidget selected;
    private Bitmap deleteIcon;
    private Bitmap zoomIcon;
    private int iconWidth;
    private int iconHeight;
    private ActionCallback onSelect;
    private ActionCallback onDelete;
    private ActionCallback onEmptyTouch;
    private ActionCallback onEdit;
    private int mode;
    private boolean moved;
    private boolean wasSelected;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;

    public MultiTouchView(Context context) {
        this(context, null);
    }

    public MultiTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    public void setDeleteIcon(Bitmap icon, int width, int height) {
        deleteIcon = icon;
        iconWidth = width;
        iconHeight = height;
    }

    public void setZoomIcon(Bitmap icon, int width, int height) {
        zoomIcon = icon;
        iconWidth = width;
        iconHeight = height;
    }

    public void setCallbacks(ActionCallback onSelect, ActionCallback onDelete, ActionCallback onEmptyTouch) {
        this.onSelect = onSelect;
        this.onDelete = onDelete;
        this.onEmptyTouch = onEmptyTouch;
    }

    public void setOnEditListener(ActionCallback onEdit) {
        this.onEdit = onEdit;
    }

    public void addWidget(PinchWidget widget) {
        widgets.add(widget);
    }

    public List<PinchWidget> getWidgets() {
        return widgets;
    }

    public void clearWidgets() {
        widgets.clear();
        selected = null;
    }

    public PinchWidget getSelectedWidget() {
        return selected;
    }

    public void selectWidget(PinchWidget widget) {
        selected = widget;
    }

    public void clearSelection() {
        selected = null;
    }

    private static void call(ActionCallback callback) {
        if (callback != null) {
            callback.onAction(Message.obtain());
        }
    }

    /** @return the corner of the selected widget (0: top left, 2: bottom right) in view coordinates */
    private float[] corner(int index) {
        float w = selected.getDisplayWidth() / 2;
        float h = selected.getDisplayHeight() / 2;
        float[] point = index == 0 ? new float[] {-w, -h} : new float[] {w, h};
        Matrix matrix = new Matrix();
        matrix.postRotate(selected.getAngle());
        matrix.postTranslate(selected.getCenterX(), selected.getCenterY());
        matrix.mapPoints(point);
        return point;
    }

    private boolean onIcon(int index, float x, float y) {
        float[] point = corner(index);
        return Math.abs(x - point[0]) <= iconWidth / 2f && Math.abs(y - point[1]) <= iconHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PinchWidget widget : widgets) {
            widget.draw(canvas);
        }
        if (selected != null) {
            canvas.save();
            canvas.translate(selected.getCenterX(), selected.getCenterY());
            canvas.rotate(selected.getAngle());
            float w = selected.getDisplayWidth() / 2;
            float h = selected.getDisplayHeight() / 2;
            canvas.drawRect(new RectF(-w, -h, w, h), borderPaint);
            canvas.restore();
            drawIcon(canvas, deleteIcon, corner(0));
            drawIcon(canvas, zoomIcon, corner(2));
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float[] at) {
        if (icon != null) {
            canvas.drawBitmap(icon, null, new RectF(at[0] - iconWidth / 2f, at[1] - iconHeight / 2f,
                    at[0] + iconWidth / 2f, at[1] + iconHeight / 2f), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = 0;
                moved = false;
                lastX = x;
                lastY = y;
                if (selected != null && onIcon(0, x, y)) {
                    widgets.remove(selected);
                    selected = null;
                    invalidate();
                    call(onDelete);
                    return true;
                }
                if (selected != null && onIcon(2, x, y)) {
                    mode = 2;
                    lastSpan = (float) Math.hypot(x - selected.getCenterX(), y - selected.getCenterY());
                    lastAngle = angle(x - selected.getCenterX(), y - selected.getCenterY());
                    return true;
                }
                PinchWidget hit = null;
                for (int i = widgets.size() - 1; i >= 0 && hit == null; i--) {
                    if (widgets.get(i).contains(x, y)) {
                        hit = widgets.get(i);
                    }
                }
                if (hit == null) {
                    selected = null;
                    invalidate();
                    call(onEmptyTouch);
                    return false;
                }
                wasSelected = hit == selected;
                selected = hit;
                mode = 1;
                invalidate();
                if (!wasSelected) {
                    call(onSelect);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null && event.getPointerCount() == 2) {
                    mode = 3;
                    lastSpan = span(event);
                    lastAngle = angle(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (mode == 1) {
                    selected.moveBy(x - lastX, y - lastY);
                } else if (mode == 2) {
                    float span = (float) Math.hypot(x - selected.getCenterX(), y - selected.getCenterY());
                    float angle = angle(x - selected.getCenterX(), y - selected.getCenterY());
                    selected.scaleAndRotate(lastSpan > 0 ? span / lastSpan : 1, angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else if (mode == 3 && event.getPointerCount() > 1) {
                    float span = span(event);
                    float angle = angle(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    selected.scaleAndRotate(lastSpan > 0 ? span / lastSpan : 1, angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                }
                moved |= Math.abs(x - lastX) > 2 || Math.abs(y - lastY) > 2 || mode > 1;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == 1 && wasSelected && !moved) {
                    call(onEdit);
                }
                mode = 0;
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
