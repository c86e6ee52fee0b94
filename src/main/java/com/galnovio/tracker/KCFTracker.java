package com.galnovio.tracker;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/*
 * Stand-in for the native KCF tracker (its C code is not in the project): OpenCV template matching.
 * init keeps the patch under the box; update looks for it within one box size around the last
 * place and moves the box onto the best match, or reports the target lost when the match is weak.
 */
public final class KCFTracker {
    /**
     * Scores of the normalised match run from -1 to 1. Below 0.6 the target counts as lost.
     */
    private static final double MIN_SCORE = 0.6;
    private Mat patch;

    public final void init(Mat frame, RectF rect) {
        // The earlier patch is released first. The new patch is copied, so the frame can be
        // released afterwards.
        release();
        // The box is clamped into the frame, with width and height at least 1. For example, x =
        // 600 with width 100 in a 640-wide frame gives width 40.
        int x = clamp((int) rect.getX(), 0, frame.cols() - 1);
        int y = clamp((int) rect.getY(), 0, frame.rows() - 1);
        int w = clamp(Math.round(rect.getWidth()), 1, frame.cols() - x);
        int h = clamp(Math.round(rect.getHeight()), 1, frame.rows() - y);
        patch = new Mat();
        frame.submat(y, y + h, x, x + w).copyTo(patch);
    }

    /** @return whether the target was found again; the box is then moved onto it */
    public final boolean update(Mat frame, RectF rect) {
        if (patch == null) {
            return false;
        }
        int w = patch.cols();
        int h = patch.rows();
        // The search window is three box sizes wide and high, clamped to the frame. For example, a
        // 40x30 box at (100,50) in a 640x480 frame gives a window from (60,20) to (180,110).
        int left = clamp((int) rect.getX() - w, 0, frame.cols() - w);
        int top = clamp((int) rect.getY() - h, 0, frame.rows() - h);
        // The window is never smaller than the patch, which matchTemplate needs.
        int right = clamp((int) rect.getX() + 2 * w, left + w, frame.cols());
        int bottom = clamp((int) rect.getY() + 2 * h, top + h, frame.rows());
        if (left < 0 || top < 0) {
            return false;
        }
        Mat scores = new Mat();
        // Method 5 is Imgproc.TM_CCOEFF_NORMED.
        Imgproc.matchTemplate(frame.submat(top, bottom, left, right), patch, scores, 5);
        double[] found = Core.minMaxLoc(scores);
        scores.release();
        // Written as !(>=) so that a NaN score also counts as lost.
        if (!(found[1] >= MIN_SCORE)) {
            return false;
        }
        // The match position is relative to the window, so left and top make it frame coordinates.
        // The box keeps its size.
        rect.setX((float) (left + found[4]));
        rect.setY((float) (top + found[5]));
        return true;
    }

    public final void release() {
        if (patch != null) {
            patch.release();
            patch = null;
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
