/*
 * Shows the picture scaled to fit and centred in the view, and turns touches into edits started on
 * a background thread. setup stores the picture, mode, native helper and history and lays out the
 * fit, and onSizeChanged lays it out again once the view has a real size. onDraw draws the edited
 * bitmap when there is one, else the original, into bounds. In breast mode a DragHandleOverlay
 * takes every touch and applyHandles starts the edit; in any other mode lifting the finger starts
 * it, and a loading dialog is shown first either way.
 */
package com.galnovio.graphlibray.view.beauty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnovio.graphlibray.jni.BeautyJni;
import com.galnovio.graphlibray.view.HistoryStack;
import com.galnovio.wonderfie.WFApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The picture of a reshape screen, fitted in the view. By mode: a tap treats the spot (acne
 * 2014120802, enlarger 2014120800), a drag pushes the picture along it (slimming 2014120801), and
 * two handles mark the areas to enlarge (breast 2015010900). Each edit runs off the main thread
 * and is recorded in the history.
 */
public class BeautyView extends View {

    public static final int MODE_ENLARGER = 2014120800;
    public static final int MODE_SLIMMING = 2014120801;
    public static final int MODE_ACNE = 2014120802;
    public static final int MODE_BREAST = 2015010900;

    final Rect bounds = new Rect();
    float scale = 1f;
    /** Picture pixels per bitmap pixel; the bitmaps here are used at their own size. */
    final float density = 1f;
    Bitmap originalBitmap;
    Bitmap editedBitmap;
    int mode;
    BeautyJni jni;
    HistoryStack history;
    DragHandleOverlay overlay;
    private int radius = 30;
    private float downX;
    private float downY;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BeautyView(Context context) {
        super(context);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Bitmap bitmap, int mode, BeautyJni jni, HistoryStack history) {
        this.originalBitmap = bitmap;
        // Clearing the edit makes getResult fall back to the new original, so an edit of an
        // earlier picture is never shown over it.
        this.editedBitmap = null;
        this.mode = mode;
        this.jni = jni;
        this.history = history;
        // Before the first layout pass the width and height are 0, so layoutPicture returns at
        // once and onSizeChanged does the real layout later.
        layoutPicture(getWidth(), getHeight());
    }

    /** The brush radius in view pixels. */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public Bitmap getResult() {
        return editedBitmap != null ? editedBitmap : originalBitmap;
    }

    /** Goes back one edit. */
    public void undo() {
        // When history.undo() gives null, getResult and onDraw fall back to the original picture.
        editedBitmap = history.undo();
        invalidate();
    }

    /** Applies the breast handles to the picture. */
    public void applyHandles() {
        // The cast needs the view to have been built with an Activity context; any other context
        // throws ClassCastException here.
        WFApp.getInstance().showLoadingCancelable((Activity) getContext(), "", false);
        // The radius is passed by value, so a later setRadius does not change an edit already
        // started.
        new Thread(new BeautyView$4(this, radius)).start();
    }

    private void layoutPicture(int w, int h) {
        if (originalBitmap == null || w == 0 || h == 0) {
            return;
        }
        // The smaller ratio keeps the whole picture visible, e.g. a 2000x1000 bitmap in a
        // 1080x1920 view gives scale = min(0.54, 1.92) = 0.54, so bw = 1080, bh = 540 and bounds =
        // (0, 690, 1080, 1230).
        scale = Math.min((float) w / originalBitmap.getWidth(), (float) h / originalBitmap.getHeight());
        int bw = Math.round(originalBitmap.getWidth() * scale);
        int bh = Math.round(originalBitmap.getHeight() * scale);
        bounds.set((w - bw) / 2, (h - bh) / 2, (w - bw) / 2 + bw, (h - bh) / 2 + bh);
        // A new overlay is built on every layout, so its handles are placed against the current
        // bounds and view size.
        if (mode == MODE_BREAST) {
            overlay = new DragHandleOverlay(mode, w, h, bounds);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPicture(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = getResult();
        if (shown != null) {
            // A null source rectangle draws the whole bitmap, stretched into bounds; the paint's
            // filter flag smooths the scaling.
            canvas.drawBitmap(shown, null, bounds, paint);
        }
        if (overlay != null) {
            // shown can be null here when no picture has been set.
            overlay.drawHandles(canvas, shown);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before setup means the view does not receive the rest of this gesture.
        if (originalBitmap == null) {
            return false;
        }
        // The overlay takes every action, so in breast mode a tap never starts a spot edit.
        if (overlay != null) {
            overlay.onTouch(event);
            invalidate();
            return true;
        }
        // Only down and up are read and moves are ignored, so a slimming drag uses just its start
        // and end points, all in view coordinates.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("radius", radius);
            Runnable edit;
            if (mode == MODE_SLIMMING) {
                values.put("sx", downX);
                values.put("sy", downY);
                values.put("ex", event.getX());
                values.put("ey", event.getY());
                edit = new BeautyView$3(this, values);
            } else {
                values.put("cx", event.getX());
                values.put("cy", event.getY());
                edit = new BeautyView$2(this, values);
            }
            WFApp.getInstance().showLoadingCancelable((Activity) getContext(), "", false);
            new Thread(edit).start();
        }
        // Returning true for the down event keeps the up event coming to this view.
        return true;
    }
}
