package com.torrodor.camare;

import org.opencv.core.Mat;

/*
 * Stand-in for the native hand-gesture tracker (HvTracker; its C code is not in the project): it
 * finds no gesture, so detection runs on the frames and reports none.
 */
final class TrackerImpl implements Tracker {
    @Override
    public void setSize(int width, int height) {
    }

    @Override
    public void detect(Mat frame, org.opencv.core.b result) {
    }

    @Override
    public void release() {
    }
}
