package com.galnovio.tracker;

import org.opencv.core.Mat;

/*
 * Stand-in for the native KCF tracker (its C code is not in the project): it reports the target
 * lost on every frame after the start, so the object tracking view runs and shows the lost state.
 */
public final class KCFTracker {
    public final void init(Mat frame, RectF rect) {
    }

    /** @return whether the target was found again; the box is then moved onto it */
    public final boolean update(Mat frame, RectF rect) {
        return false;
    }

    public final void release() {
    }
}
