package com.torrodor.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a view's touches to a gesture detector and still lets the view handle them itself (the
 * camera view zooms on a pinch).
 */
public final class TouchGestureListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public TouchGestureListener(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        // false leaves the event to the view's own handling; the detector's result is ignored.
        return false;
    }
}
