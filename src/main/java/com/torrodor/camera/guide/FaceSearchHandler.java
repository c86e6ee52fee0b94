/*
 * Runs a timed pan search on its own message queue. startSearch resets the clock and posts the
 * first step. Each step sends one direction to the dock and posts the next step 300 ms later, so
 * the dock gets a steady stream of short nudges. The direction flips once 4 s have passed, and the
 * loop ends through finish after 12 s or when a stop message arrives. The searching flag and start
 * time are shared by these paths. The dock manager, camera view and listener are each optional and
 * are set through the setters.
 */
package com.torrodor.camera.guide;

import android.os.Handler;
import android.os.Message;

import com.torrodor.ble.DockManager;
import com.torrodor.camera.CameraView;

/**
 * Pans the dock to look for a face while none is in the frame: one way for 4 s, then back the
 * other way, giving up after 12 s. Message 0 (a face was seen) ends the search at once.
 */
public final class FaceSearchHandler extends Handler {
    private static final int MSG_STOP = 0;
    private static final int MSG_STEP = 1;
    private static final long STEP_MS = 300L;
    private static final long TURN_MS = 4000L;
    private static final long GIVE_UP_MS = 12000L;

    private SearchStateListener listener;
    private DockManager dockManager;
    private CameraView cameraView;
    private boolean searching;
    private long startTime;

    public interface SearchStateListener {
        void onSearchFinished();

        void onSearchingChanged(boolean searching);
    }

    public final void setListener(SearchStateListener listener) {
        this.listener = listener;
    }

    public final void setDockManager(DockManager dockManager) {
        this.dockManager = dockManager;
    }

    public final void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public final void startSearch() {
        // Dropping any pending step first keeps a restart from running two step chains at once,
        // which would double the rate of direction commands.
        removeMessages(MSG_STEP);
        searching = true;
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onSearchingChanged(true);
        }
        sendEmptyMessage(MSG_STEP);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == MSG_STOP) {
            finish();
            return;
        }
        if (!searching) {
            return;
        }
        // Example: at 5000 ms elapsed the time is past TURN_MS, so key 39 is sent; at 12000 ms the
        // search gives up instead of stepping.
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= GIVE_UP_MS) {
            finish();
            return;
        }
        // 37 and 39 are the two horizontal direction keys (see DirectionHints).
        byte key = elapsed < TURN_MS ? (byte) 37 : (byte) 39;
        if (dockManager != null) {
            dockManager.sendDirection(key, 1, 0);
        }
        sendEmptyMessageDelayed(MSG_STEP, STEP_MS);
    }

    private void finish() {
        removeMessages(MSG_STEP);
        boolean wasSearching = searching;
        searching = false;
        // The listener hears the end even when no search was running, but the dock is stopped and
        // focus refreshed only after a real search.
        if (wasSearching) {
            if (dockManager != null) {
                dockManager.stopMoving();
            }
            if (cameraView != null) {
                cameraView.refreshFocus();
            }
        }
        if (listener != null) {
            listener.onSearchingChanged(false);
            listener.onSearchFinished();
        }
    }
}
