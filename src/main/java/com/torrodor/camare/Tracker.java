package com.torrodor.camare;

import org.opencv.core.Mat;

/**
 * Finds hand gestures in preview frames.
 */
interface Tracker {
    /**
     * Tells the tracker the frame size; an implementation may ignore it.
     */
    void setSize(int width, int height);

    /** Puts the boxes of the gestures found in the frame into result. */
    void detect(Mat frame, org.opencv.core.b result);

    void release();
}
