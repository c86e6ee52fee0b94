/*
 * Lets the user place a square target inside a draggable layout held by a RotateLayout, and keeps
 * its position in SettingsStore. Two position pairs exist: one for upright rotations (0 or 180)
 * and one for every other rotation, each read from and written to either the primary or the
 * secondary (useSecondary) set of settings. A position is the offset of the target's center from
 * the layout's center, in units of the layout's smaller side. show() must run first: it looks up
 * the views, wires the buttons and drag listener, and sizes the target once the layout has a
 * nonzero size. layoutTarget turns an offset into clamped margins, while readPosition turns the
 * view's real bounds back into an offset after a drag or before saving.
 */
package com.torrodor.control;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.torrodor.lib.SettingsStore;
import com.torrodor.rotate.ui.RotateLayout;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.view.DragRelativeLayout;

public final class ControlPanel implements DragRelativeLayout.DragListener {

    private RotateLayout rotateLayout;
    private Context context;
    /**
     * size is the smaller side of the drag layout in pixels, and cellSize is a third of it
     * (integer division), which is also the side of the square target.
     */
    private int cellSize;
    /**
     * Offset of the target center used for non-upright rotations, as a fraction of size; for
     * example, 0.1 with size 1080 means 108 px right of the layout center.
     */
    private float landscapeX;
    private float landscapeY;
    private int size;

    private View target;
    private DragRelativeLayout dragLayout;

    /**
     * Offset used for rotations 0 and 180; negative y moves the target up, because it lowers the
     * top margin.
     */
    private float portraitX;
    private float portraitY;

    // callback
    Callback callback;

    /**
     * Degrees as passed to setRotation; 0 and 180 select the portrait pair, and any other value
     * selects the landscape pair.
     */
    private int rotation;

    /**
     * Waits for the drag layout to get a real size, because before its first layout both width and
     * height are 0 and size would be 0.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        int lastWidth;
        int lastHeight;

        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right,
                                   final int bottom, final int oldLeft, final int oldTop, final int oldRight,
                                   final int oldBottom) {
            // Comparing against the last seen size skips layout passes that keep the same size,
            // such as the ones caused by layoutTarget's own setLayoutParams, so the target is only
            // repositioned when the layout actually changes size.
            if (dragLayout.getWidth() > 0 && dragLayout.getHeight() > 0
                    && (dragLayout.getWidth() != lastWidth || dragLayout.getHeight() != lastHeight)) {
                lastWidth = dragLayout.getWidth();
                lastHeight = dragLayout.getHeight();

                if (!initialized) {
                    initSize();
                }
                layoutTarget();
            }
        }
    };

    /**
     * Set by initSize and never cleared, so the listener loads stored offsets only once, while
     * show() calls initSize again on each call when the layout already has a size, which discards
     * unsaved moves.
     */
    private boolean initialized = false;

    private boolean useSecondary;

    public ControlPanel(RotateLayout rotateLayout, boolean useSecondary) {
        this.context = rotateLayout.getContext();
        this.rotateLayout = rotateLayout;

        this.useSecondary = useSecondary;
    }

    /**
     * Steps are in units of size and go to the pair for the current rotation; layoutTarget then
     * clamps the result to the layout's edges.
     */
    final void moveBy(float x, float y) {
        if (isUpright()) {
            portraitX = portraitX + x;
            portraitY = portraitY + y;
        }
        else {
            landscapeX = landscapeX + x;
            landscapeY = landscapeY + y;
        }
        layoutTarget();
    }

    private boolean isUpright() {
        return rotation == 0 || rotation == 180;
    }


    /**
     * The target's width and height are written straight into its LayoutParams; they take effect
     * when layoutTarget calls setLayoutParams.
     */
    private void initSize() {
        initialized = true;
        size = Math.min(dragLayout.getWidth(), dragLayout.getHeight());
        cellSize = size / 3;
        target.getLayoutParams().width = cellSize;
        target.getLayoutParams().height = cellSize;

        if (!useSecondary) {
            portraitX = SettingsStore.getFaceTrackingMidpointHX(context);
            portraitY = SettingsStore.getFaceTrackingMidpointHY(context);
            landscapeX = SettingsStore.getFaceTrackingMidpointVX(context);
            landscapeY = SettingsStore.getFaceTrackingMidpointVY(context);
        }
        else {
            portraitX = SettingsStore.getFaceTrackingMidpointStickHX(context);
            portraitY = SettingsStore.getFaceTrackingMidpointStickHY(context);
            landscapeX = SettingsStore.getFaceTrackingMidpointStickVX(context);
            landscapeY = SettingsStore.getFaceTrackingMidpointStickVY(context);
        }
    }

    /**
     * Converts the current pair into top and left margins, clamps it so the whole target stays
     * inside the layout, and stores the clamped offset back so later steps start from the edge.
     */
    private void layoutTarget() {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target
                .getLayoutParams();

        float x, y;
        if (isUpright()) {
            x = portraitX;
            y = portraitY;
        }
        else {
            x = landscapeX;
            y = landscapeY;
        }
        // Layout center plus the offset in pixels, minus half the cell, gives the top-left corner;
        // with width 1080, size 1080, cellSize 360 and x 0.1, left is 540 + 108 − 180 = 468.
        int left = (int) (dragLayout.getWidth() / 2f + x * size - cellSize / 2f);
        int top = (int) (dragLayout.getHeight() / 2f + y * size - cellSize / 2f);

        // The edge offset is half the free space divided by size: with the numbers above it is
        // (1080 − 360) / 1080 / 2 ≈ 0.333, and for a height of 1920 the vertical limit is about
        // 0.722.
        if (left < 0) {
            x = -(dragLayout.getWidth() - cellSize) / (float) size / 2f;
            left = 0;
        } else if (left + cellSize > dragLayout.getWidth()) {
            left = dragLayout.getWidth() - cellSize;
            x = (dragLayout.getWidth() - cellSize) / (float) size / 2f;
        }
        if (top < 0) {
            y = -(dragLayout.getHeight() - cellSize) / (float) size / 2f;
            top = 0;
        } else if (top + cellSize > dragLayout.getHeight()) {
            top = dragLayout.getHeight() - cellSize;
            y = (dragLayout.getHeight() - cellSize) / (float) size / 2f;
        }

        if (isUpright()) {
            portraitX = x;
            portraitY = y;
        }
        else {
            landscapeX = x;
            landscapeY = y;
        }

        layoutParams.setMargins(left, top, 0, 0);
        target.setLayoutParams(layoutParams);
    }

    /**
     * Inverse of layoutTarget: the center minus the layout's half width, divided by size. Left 468
     * and right 828 give (1296 − 1080) / 1080 / 2 = 0.1.
     */
    private void readPosition() {
        final float cX = (target.getLeft() + target.getRight() - dragLayout.getWidth())
                / (float) size / 2f;
        final float cY = (target.getTop() + target.getBottom() - dragLayout
                .getHeight()) / (float) size / 2f;
        if (isUpright()) {
            portraitX = cX;
            portraitY = cY;
        }
        else {
            landscapeX = cX;
            landscapeY = cY;
        }
    }

    /**
     * Views and click handlers are set up only on the first call, which is recognized by target
     * still being null.
     */
    public final void show() {
        if (target == null) {
            dragLayout = (DragRelativeLayout) rotateLayout
                    .findViewById(R.id.drag_layout);
            target = dragLayout.findViewById(R.id.drag_target);
            target.setTag(new DragRelativeLayout.DragTag());

            dragLayout.setDragListener(this);

            // initial listener
            rotateLayout.findViewById(R.id.reset).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reset();
                        }
                    });
            rotateLayout.findViewById(R.id.done).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hide();
                            save();
                            if (callback != null) {
                                callback.onHide();
                            }
                        }
                    });
            rotateLayout.findViewById(R.id.show).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onShow();
                    }

                }
            });

            View left = rotateLayout.findViewById(R.id.move_left);
            View up = rotateLayout.findViewById(R.id.move_up);
            View right = rotateLayout.findViewById(R.id.move_right);
            View down = rotateLayout.findViewById(R.id.move_down);
            left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each arrow press moves by 5% of size, so 54 px when size is 1080.
                    moveBy(-0.05f, 0);
                }
            });
            up.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveBy(0, -0.05f);
                }
            });
            right.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveBy(0.05f, 0);
                }
            });
            down.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveBy(0, 0.05f);
                }
            });
        }
        rotateLayout.setVisibility(View.VISIBLE);

        // If the layout is already measured, the target is sized and placed now; otherwise the
        // layout change listener does it after the first layout.
        if (dragLayout.getWidth() > 0 && dragLayout.getHeight() > 0) {
            initSize();
            layoutTarget();
        }

        dragLayout.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Only selects which pair is used from now on; the target is not repositioned until the next
     * move, reset, drag or layout change.
     */
    public final void setRotation(int rotation) {
        this.rotation = rotation;
        rotateLayout.setAngle(rotation);
    }

    /**
     * Only drags of the panel's own target update the stored offset, taken from where the drag
     * left the view.
     */
    @Override
    public final void onDragged(View token) {
        if (target == token) {
            readPosition();
        }
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Removing the listener stops hidden layout changes from moving the target; it is skipped if
     * show() never ran.
     */
    public final void hide() {
        rotateLayout.setVisibility(View.GONE);

        if (dragLayout != null) {
            dragLayout.removeOnLayoutChangeListener(layoutChangeListener);
        }

    }

    /**
     * Reads the view's bounds first, then writes only the pair for the current rotation into the
     * primary or secondary settings; needs show() to have run, since it reads target and
     * dragLayout.
     */
    public final void save() {
        readPosition();

        if (isUpright()) {
            if (!useSecondary) {
                SettingsStore.setFaceTrackingMidpointHX(context, portraitX);
                SettingsStore.setFaceTrackingMidpointHY(context, portraitY);
            }
            else {
                SettingsStore.setFaceTrackingMidpointStickHX(context, portraitX);
                SettingsStore.setFaceTrackingMidpointStickHY(context, portraitY);
            }
        }
        else {
            if (!useSecondary) {
                SettingsStore.setFaceTrackingMidpointVX(context, landscapeX);
                SettingsStore.setFaceTrackingMidpointVY(context, landscapeY);
            }
            else {
                SettingsStore.setFaceTrackingMidpointStickVX(context, landscapeX);
                SettingsStore.setFaceTrackingMidpointStickVY(context, landscapeY);
            }
        }
    }

    /**
     * Resets only the current rotation's pair: upright puts the center 10% of size above the
     * layout center, and other rotations put it 20% above.
     */
    public final void reset() {
        if (isUpright()) {
            if (!useSecondary) {
                portraitX = 0.0f;
                portraitY = -0.1f;
            }
            else {
                portraitX = 0.0f;
                portraitY = -0.1f;
            }
        }
        else {
            landscapeX = 0.0f;
            landscapeY = -0.2f;
        }

        layoutTarget();
    }

    /**
     * Receives presses of the show button, and notice of a finish through the done button after
     * hiding and saving.
     */
    public interface Callback {

        void onShow();

        void onHide();
    }
}
