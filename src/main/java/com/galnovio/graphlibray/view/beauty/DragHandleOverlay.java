/*
 * Draws and drives two circular handles over the image that the user can drag, resize and hide,
 * and reports their geometry for the enlargement edit. Touches arrive through onTouch, which picks
 * the handle under the finger on ACTION_DOWN, marks it selected, and forwards that event and later
 * ones to the selected Handle. The Handle then moves its centre, resizes from its bottom-right
 * zoom icon, or hides itself on a short tap of its top-left close icon. drawHandles paints both
 * circles with the accent paint, and the selected handle's square frame and icons with the outline
 * paint. getHandleState exposes both centres and radii, and reset puts the handles back at their
 * starting places.
 */
package com.galnovio.graphlibray.view.beauty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.c.a.b.a.e;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.image.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 胸部放大界面可以拖动和改变大小的图标
 */
public final class DragHandleOverlay extends Overlay {
    /**
     * Both handles are built in initHandles during construction, and onTouch, drawHandles and
     * getHandleState rely on them being non-null.
     */
    private Handle firstHandle;
    private Handle secondHandle;
    private Paint accentPaint;
    private Paint outlinePaint;
    /**
     * Icons are loaded once and shared by both handles, and reset reuses them.
     */
    private Bitmap closeIcon;
    private Bitmap zoomIcon;

    public DragHandleOverlay(int mode, int width, int height, Rect bounds) {
        super(mode, width, height, bounds);
        // Both paints draw 2 dp strokes: the accent paint outlines the circles and the outline
        // paint draws the selection frame.
        float strokeWidth = (float) DensityUtil.dpToPx(WFApp.getInstance(), 2.0f);
        this.accentPaint = new Paint();
        this.accentPaint.setColor(Color.parseColor("#ff2d9d"));
        this.accentPaint.setStyle(Paint.Style.STROKE);
        this.accentPaint.setStrokeWidth(strokeWidth);
        this.accentPaint.setAntiAlias(true);
        this.outlinePaint = new Paint();
        this.outlinePaint.setColor(Color.WHITE);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(strokeWidth);
        this.outlinePaint.setAntiAlias(true);
        // Reads bounds, width and height, so it must run after the superclass constructor has set
        // them.
        initHandles();
    }

    @Override
    public final void reset() {
        initHandles();
        // Also lifts suspension so the reset handles are drawn again.
        this.suspended = false;
    }

    public final void setOutlineColor(int color) {
        this.outlinePaint.setColor(color);
    }

    @Override
    public final void drawUnder(Canvas canvas) {
    }

    @Override
    public final void drawUnderWithImage(Canvas canvas, Bitmap bitmap) {
    }

    @Override
    public final void setAccentColor(int color) {
        this.accentPaint.setColor(color);
    }

    @Override
    public final void drawHandles(Canvas canvas, Bitmap bitmap) {
        if (this.suspended) {
            return;
        }
        Handle handle;
        // When neither handle is selected, the first one is treated as the top one.
        Handle me = this.secondHandle.isActive() ? this.secondHandle : this.firstHandle;
        if (me == this.firstHandle) {
            handle = this.secondHandle;
        } else {
            handle = this.firstHandle;
        }
        // 选中的图标最后画，显示在上层
        handle.draw(canvas);
        me.draw(canvas);
    }

    private void initHandles() {
        // Icons are loaded only while still null, so a reset after a successful load does not
        // reload them.
        if (this.closeIcon == null || this.zoomIcon == null) {
            ActivityTracker.getInstance();
            BaseActivity activity = ActivityTracker.getTopActivity();
            ImageLoader imageLoader = new ImageLoader();
            e size = new e(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity));
            if (this.closeIcon == null) {
                this.closeIcon = imageLoader.loadBitmap(Integer.valueOf(WFApp.getInstance().getDrawableResourceId("basic_ic_border_close")), size);
            }
            if (this.zoomIcon == null) {
                this.zoomIcon = imageLoader.loadBitmap(Integer.valueOf(WFApp.getInstance().getDrawableResourceId("basic_ic_border_zoom")), size);
            }
        }
        // The radius is a tenth of the shorter side of bounds, so bounds of 800 by 600 give 60.
        // The handles sit at half the height and two radii left and right of half the width, so a
        // width of 1000 puts their centres at x 380 and 620.
        float radius = ((float) (this.bounds.width() > this.bounds.height() ? this.bounds.height() : this.bounds.width())) / 10.0f;
        float centerY = ((float) this.height) / 2.0f;
        float centerX = (((float) this.width) / 2.0f) - (2.0f * radius);
        if (this.firstHandle == null) {
            this.firstHandle = new Handle(radius, new PointF(centerX, centerY));
            this.firstHandle.setIcons(this.closeIcon, this.zoomIcon);
        } else {
            this.firstHandle.setRadius(radius);
            this.firstHandle.setCenter(new PointF(centerX, centerY));
        }
        // show makes a handle that was hidden by its close icon visible again, and the selection
        // is reset so only the first handle is active.
        this.firstHandle.show();
        this.firstHandle.setSelected(true);
        centerX = (((float) this.width) / 2.0f) + (2.0f * radius);
        if (this.secondHandle == null) {
            this.secondHandle = new Handle(radius, new PointF(centerX, centerY));
            this.secondHandle.setIcons(this.closeIcon, this.zoomIcon);
        } else {
            this.secondHandle.setRadius(radius);
            this.secondHandle.setCenter(new PointF(centerX, centerY));
        }
        this.secondHandle.show();
        this.secondHandle.setSelected(false);
    }

    @Override
    public final void drawOver(Canvas canvas) {
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        // Any touch lifts suspension so the handles reappear.
        this.suspended = false;
        Handle handle;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The selected handle is hit-tested first, so where the two boxes overlap the
                // handle already on top keeps the touch; when neither is selected, the first
                // handle goes first.
                handle = this.secondHandle.isActive() ? this.secondHandle : this.firstHandle;
                Handle handle2 = handle == this.firstHandle ? this.secondHandle : this.firstHandle;
                if (handle.hitTest(motionEvent)) {
                    handle.setSelected(true);
                    handle2.setSelected(false);
                } else if (handle2.hitTest(motionEvent)) {
                    handle.setSelected(false);
                    handle2.setSelected(true);
                } else {
                    // A touch on neither box deselects both, so the moves that follow change
                    // nothing.
                    handle.setSelected(false);
                    handle2.setSelected(false);
                }
                // The event that selected a handle is also passed on, so that handle records where
                // the touch started and what it hit.
                if (this.firstHandle.isActive()) {
                    this.firstHandle.handleTouch(motionEvent);
                    return;
                } else if (this.secondHandle.isActive()) {
                    this.secondHandle.handleTouch(motionEvent);
                    return;
                } else {
                    return;
                }
            default:
                // Moves and ups go to whichever handle is selected, and a hidden handle is never
                // active.
                if (this.firstHandle.isActive()) {
                    this.firstHandle.handleTouch(motionEvent);
                    return;
                } else if (this.secondHandle.isActive()) {
                    this.secondHandle.handleTouch(motionEvent);
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    public final void setSuspended(boolean value) {
        // Sets suspended whatever the argument is; drawing stays off until the next touch or
        // reset.
        this.suspended = true;
    }

    @Override
    public final Map<String, Object> getHandleState() {
        // Coordinates are in overlay view pixels, and a hidden handle reports radius 0 but keeps
        // its last centre.
        Map state = new HashMap();
        PointF center = this.firstHandle.getCenter();
        float radius = this.firstHandle.getRadius();
        state.put("bx1", Float.valueOf(center.x));
        state.put("by1", Float.valueOf(center.y));
        state.put("r1", Float.valueOf(radius));
        center = this.secondHandle.getCenter();
        radius = this.secondHandle.getRadius();
        state.put("bx2", Float.valueOf(center.x));
        state.put("by2", Float.valueOf(center.y));
        state.put("r2", Float.valueOf(radius));
        return state;
    }

    /**
     * One circle with a square selection frame, a close icon centred on the frame's top-left
     * corner and a zoom icon centred on its bottom-right corner.
     */
    private final class Handle {
        private float radius;
        private PointF center;
        private float closeHalfWidth = 0.0f;
        private float closeHalfHeight = 0.0f;
        private Bitmap closeIcon;
        private float zoomHalfWidth = 0.0f;
        private float zoomHalfHeight = 0.0f;
        private Bitmap zoomIcon;
        /**
         * 25 dp in pixels; each icon is drawn as a square of this size centred on its corner.
         */
        private int iconSize;
        private boolean visible = true;
        private boolean selected = false;
        // 2015010900: 关闭图标, 2015010901: 缩放图标, 2015010902: 拖动
        private int touchTarget = 2015010902;
        private PointF lastTouch = new PointF();
        /**
         * The time of ACTION_DOWN on the close icon, used to tell a short tap from a drag.
         */
        private long pressTime;

        public Handle(float radius, PointF center) {
            this.radius = radius;
            this.center = center;
            this.iconSize = DensityUtil.dpToPx(WFApp.getInstance(), 25.0f);
        }

        private void updateRadius(MotionEvent motionEvent) {
            float x = motionEvent.getX() - this.center.x;
            float y = motionEvent.getY() - this.center.y;
            // The zoom icon sits on the frame corner, radius times root 2 from the centre, so
            // halving the squared distance keeps that corner under the finger; a touch 30 px right
            // and 30 px down gives sqrt((900 + 900) / 2) = 30.
            this.radius = (float) Math.sqrt(((x * x) + (y * y)) / 2.0f);
        }

        private void moveCenter(MotionEvent motionEvent) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // Moves by the change since the last event rather than jumping to the touch point, so
            // the grab offset is kept; ACTION_DOWN must set lastTouch first.
            this.center.x += x - this.lastTouch.x;
            this.center.y += y - this.lastTouch.y;
            this.lastTouch.x = x;
            this.lastTouch.y = y;
        }

        public final void draw(Canvas canvas) {
            if (this.visible) {
                canvas.drawCircle(this.center.x, this.center.y, this.radius, DragHandleOverlay.this.accentPaint);
                if (this.selected) {
                    // The square frame encloses the circle, and icons are drawn only for the
                    // selected handle.
                    canvas.drawRect(this.center.x - this.radius, this.center.y - this.radius, this.center.x + this.radius, this.center.y + this.radius, DragHandleOverlay.this.outlinePaint);
                    if (this.closeIcon != null) {
                        canvas.drawBitmap(this.closeIcon, null, new Rect((int) ((this.center.x - this.radius) - this.closeHalfWidth), (int) ((this.center.y - this.radius) - this.closeHalfHeight), (int) ((this.center.x - this.radius) + this.closeHalfWidth), (int) ((this.center.y - this.radius) + this.closeHalfHeight)), null);
                    }
                    if (this.zoomIcon != null) {
                        canvas.drawBitmap(this.zoomIcon, null, new Rect((int) ((this.center.x + this.radius) - this.zoomHalfWidth), (int) ((this.center.y + this.radius) - this.zoomHalfHeight), (int) ((this.center.x + this.radius) + this.zoomHalfWidth), (int) ((this.center.y + this.radius) + this.zoomHalfHeight)), null);
                    }
                }
            }
        }

        public final void show() {
            this.visible = true;
        }

        public final float getRadius() {
            // A hidden handle reports radius 0, which BeautyView$4 reads as no circle.
            if (!this.visible) {
                return 0.0f;
            }
            return this.radius;
        }

        public final PointF getCenter() {
            return this.center;
        }

        public final void setRadius(float radius) {
            this.radius = radius;
        }

        public final void setCenter(PointF center) {
            this.center = center;
        }

        public final void setIcons(Bitmap closeIcon, Bitmap zoomIcon) {
            this.closeIcon = closeIcon;
            this.zoomIcon = zoomIcon;
            if (this.closeIcon != null) {
                // Without an icon the half sizes stay 0, so that corner adds nothing to the hit
                // tests.
                this.closeHalfWidth = this.closeHalfHeight = ((float) this.iconSize) / 2.0f;
            } else {
                this.closeHalfWidth = 0.0f;
                this.closeHalfHeight = 0.0f;
            }
            if (this.zoomIcon != null) {
                this.zoomHalfWidth = this.zoomHalfHeight = ((float) this.iconSize) / 2.0f;
            } else {
                this.zoomHalfWidth = 0.0f;
                this.zoomHalfHeight = 0.0f;
            }
        }

        public final void setSelected(boolean selected) {
            this.selected = selected;
        }

        public final boolean isActive() {
            // A hidden handle can never be active, even if it is still marked selected.
            if (!this.visible) {
                return false;
            }
            return this.selected;
        }

        public final boolean hitTest(MotionEvent motionEvent) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // The hit box is the frame widened by half an icon at the top-left and bottom-right;
            // for example centre (380, 300), radius 60 and icon half size 25 accept x from 295 to
            // 465 and y from 215 to 385.
            return x >= (this.center.x - this.radius) - this.closeHalfWidth && x <= (this.center.x + this.radius) + this.zoomHalfWidth && y >= (this.center.y - this.radius) - this.closeHalfHeight && y <= (this.center.y + this.radius) + this.zoomHalfHeight;
        }

        public final void handleTouch(MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastTouch.x = motionEvent.getX();
                    this.lastTouch.y = motionEvent.getY();
                    // The close icon is tested first, so where it overlaps the zoom icon it wins;
                    // any other touch is a drag.
                    if (this.closeIcon != null && this.lastTouch.x >= (this.center.x - this.radius) - this.closeHalfWidth && this.lastTouch.x <= (this.center.x - this.radius) + this.closeHalfWidth && this.lastTouch.y >= (this.center.y - this.radius) - this.closeHalfHeight && this.lastTouch.y <= (this.center.y - this.radius) + this.closeHalfHeight) {
                        this.touchTarget = 2015010900;
                    } else if (this.zoomIcon == null || this.lastTouch.x < (this.center.x + this.radius) - this.zoomHalfWidth || this.lastTouch.x > (this.center.x + this.radius) + this.zoomHalfWidth || this.lastTouch.y < (this.center.y + this.radius) - this.zoomHalfHeight || this.lastTouch.y > (this.center.y + this.radius) + this.zoomHalfHeight) {
                        this.touchTarget = 2015010902;
                    } else {
                        this.touchTarget = 2015010901;
                    }
                    if (this.touchTarget == 2015010900) {
                        this.pressTime = System.currentTimeMillis();
                        return;
                    }
                    return;
                case MotionEvent.ACTION_MOVE:
                    // A press that began on the close icon moves the handle like a drag; only the
                    // zoom icon resizes.
                    if (this.touchTarget == 2015010901) {
                        updateRadius(motionEvent);
                        return;
                    } else {
                        moveCenter(motionEvent);
                        return;
                    }
                case MotionEvent.ACTION_UP:
                    if (this.touchTarget != 2015010900) {
                        if (this.touchTarget == 2015010901) {
                            updateRadius(motionEvent);
                            return;
                        } else {
                            moveCenter(motionEvent);
                            return;
                        }
                    } else if (System.currentTimeMillis() - this.pressTime < 300) {
                        // 短按关闭图标时隐藏
                        this.visible = false;
                        return;
                    } else {
                        moveCenter(motionEvent);
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
