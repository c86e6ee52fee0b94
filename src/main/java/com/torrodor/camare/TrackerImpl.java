package com.torrodor.camare;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/*
 * Stand-in for the native hand-gesture tracker (HvTracker/HvSob; their C code is not in the
 * project), on OpenCV: a raised hand is taken to be a skin-coloured region (YCrCb range) covering
 * at least a fiftieth of the frame; its bounding box is the one gesture reported.
 */
final class TrackerImpl implements Tracker {
    /** Each frame is searched whole at its own size. */
    @Override
    public void setSize(int width, int height) {
    }

    @Override
    public void detect(Mat frame, org.opencv.core.b result) {
        Mat ycrcb = new Mat();
        Mat skin = new Mat();
        Imgproc.a(frame, ycrcb, 36);
        Core.inRange(ycrcb, new org.opencv.core.d(0, 133, 77, 0), new org.opencv.core.d(255, 173, 127, 0), skin);
        // Multiplied rather than divided so no precision is lost, e.g. a 640x480 frame needs at
        // least 6144 matching pixels.
        if (Core.countNonZero(skin) * 50 >= frame.rows() * frame.cols()) {
            org.opencv.core.c box = Imgproc.boundingRect(skin);
            // With too little skin, result is left as it was.
            result.create(1, 1, 28);
            result.put(0, 0, new int[] {box.a, box.b, box.c, box.d});
        }
        // Released on every path, found or not.
        ycrcb.release();
        skin.release();
    }

    @Override
    public void release() {
    }
}
