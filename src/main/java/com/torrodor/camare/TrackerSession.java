/*
 * Steers the dock so a tracked box stays inside a guide box. prepare builds the guide box from the
 * orientation, start or begin turns tracking on, and each updateTarget call turns the box's
 * distance from the guide box into a direction command or a stop. Sends are throttled to one per
 * 60 ms, and a stop also reports tick 0 to the listener. pause halts the dock and hides the hint
 * view. The guide box follows a new orientation only after refresh or prepare.
 */
package com.torrodor.camare;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.torrodor.ble.DockManager;
import com.torrodor.camera.CameraView;
import com.torrodor.camera.guide.DirectionHints;
import com.torrodor.camera.guide.FaceGeometry;
import com.torrodor.camera.guide.OrientationInfo;
import com.torrodor.countdown.CountdownCallback;

/**
 * Keeps a tracked object in the middle of the frame: while running, each new position of the
 * object's box turns the dock towards it (at most one command every 60 ms) and stops the dock
 * once the box's centre is inside the guide box {@link #rect}.
 */
final class TrackerSession {
    /**
     * Null until prepare or refresh runs; updateTarget does nothing while it is null.
     */
    RectF rect;
    private final Context context;
    private final DockManager dock;
    private final CameraView cameraView;
    private OrientationInfo orientation;
    private CountdownCallback listener;
    private TextView hintView;
    private int mode;
    private boolean running;
    /**
     * Time of the last command sent; positions arriving within 60 ms of it are dropped.
     */
    private long lastSendTime;

    TrackerSession(Context context, DockManager dock, boolean frontCamera, int width, int height, OrientationInfo orientation, CameraView cameraView) {
        this.context = context;
        this.dock = dock;
        this.orientation = orientation;
        this.cameraView = cameraView;
    }

    final void prepare() {
        rect = FaceGeometry.createFocusRect(context, true, orientation);
    }

    final void setListener(CountdownCallback listener) {
        this.listener = listener;
    }

    final void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    /**
     * Unlike start, keeps the current mode.
     */
    final void begin() {
        running = true;
    }

    final void start(int mode) {
        this.mode = mode;
        running = true;
    }

    final int getMode() {
        return mode;
    }

    /** Stops the dock; the hint goes until tracking runs again. */
    final void pause() {
        running = false;
        if (dock != null) {
            dock.stopMoving();
        }
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    final void resume() {
        running = true;
    }

    final void setOrientation(OrientationInfo orientation) {
        this.orientation = orientation;
    }

    final void refresh() {
        prepare();
    }

    final void updateTarget(RectF target) {
        if (!running || dock == null || rect == null) {
            return;
        }
        // Steps are tenths of the orientation's frame size (scale 0.1): on a 1000-pixel-wide
        // frame, a centre 150 px right of the guide box gives 1 + 150/100 = 2 steps.
        int[] offset = FaceGeometry.computeOffset(true, orientation.getWidth(), orientation.getHeight(), 0.1F, orientation, target, rect);
        // Dropped positions are not queued, so the first position after the gap decides the next
        // command.
        if (System.currentTimeMillis() - lastSendTime < 60) {
            return;
        }
        lastSendTime = System.currentTimeMillis();
        // The centre is inside the guide box: the dock stops and the listener hears tick 0.
        if (offset[0] == 0 && offset[1] == 0) {
            dock.stopMoving();
            if (listener != null) {
                listener.onCountdownTick(0);
            }
        } else {
            byte key = DirectionHints.getDirectionHint(target, rect, orientation.getRotation(), cameraView.getCameraId());
            // Only step sizes go to the dock; the direction comes from the hint key, which also
            // takes the rotation and camera id into account.
            dock.sendDirection(key, Math.abs(offset[0]), Math.abs(offset[1]));
        }
    }
}
