package com.torrodor.panorama;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/*
 * Stand-in for the native panorama stitcher (panorama_stitcher_v1.8; its C code is not in the
 * project), on OpenCV: the pictures of a pan are placed side by side, each one shifted to where
 * its left quarter matches the picture before it (template matching), and crop cuts the result
 * down to the rows and columns every picture covers.
 */
final class StitcherNative {
    private static final double MIN_SCORE = 0.8;

    private StitcherNative() {
    }

    /** @return 1 when the files were stitched into the matrix at address out, else 0 */
    static int stitch(long out, String[] paths, int mode) {
        // Slots after the first rejected picture stay null; the release loop below skips them.
        Mat[] images = new Mat[paths.length];
        int[] xs = new int[paths.length];
        int[] ys = new int[paths.length];
        int status = 1;
        // Stops at the first rejected picture. Picture 0 sits at (0, 0); each later one is placed
        // against the one before.
        for (int i = 0; i < paths.length && status == 1; i++) {
            images[i] = Imgcodecs.imread(paths[i]);
            if (images[i].b() || (i > 0 && !place(images[i - 1], images[i], xs, ys, i))) {
                status = 0;
            }
        }
        if (status == 1 && paths.length > 0) {
            // Bounds start at 0 to include picture 0. Example: a second 640x480 picture placed at
            // (500, -20) gives a 1140x500 canvas.
            int minX = 0, minY = 0, maxX = 0, maxY = 0;
            for (int i = 0; i < paths.length; i++) {
                minX = Math.min(minX, xs[i]);
                minY = Math.min(minY, ys[i]);
                maxX = Math.max(maxX, xs[i] + images[i].cols());
                maxY = Math.max(maxY, ys[i] + images[i].rows());
            }
            Mat dst = new Mat(out);
            dst.create(maxY - minY, maxX - minX, org.opencv.core.a.c);
            dst.setTo(new org.opencv.core.d(0));
            for (int i = 0; i < paths.length; i++) {
                // Moves every offset so the topmost and leftmost picture lands at row or column 0;
                // later pictures overwrite the overlap.
                int x = xs[i] - minX;
                int y = ys[i] - minY;
                images[i].copyTo(dst.submat(y, y + images[i].rows(), x, x + images[i].cols()));
            }
        }
        for (Mat image : images) {
            if (image != null) {
                image.release();
            }
        }
        // No paths counts as a failure even though nothing was rejected.
        return paths.length == 0 ? 0 : status;
    }

    /** Finds where the left quarter of cur lies in prev; false when it is not found. */
    private static boolean place(Mat prev, Mat cur, int[] xs, int[] ys, int i) {
        // Example: a 640x480 picture gives a margin of 60 and a 160-column strip of rows 60 to
        // 419, so a small vertical shift still matches.
        int margin = cur.rows() / 8;
        Mat strip = cur.submat(margin, cur.rows() - margin, 0, Math.max(1, cur.cols() / 4));
        if (strip.rows() > prev.rows() || strip.cols() > prev.cols()) {
            return false;
        }
        Mat scores = new Mat();
        Imgproc.matchTemplate(prev, strip, scores, 5);
        double[] found = Core.minMaxLoc(scores);
        scores.release();
        // Written negated so that a NaN score is rejected too.
        if (!(found[1] >= MIN_SCORE)) {
            return false;
        }
        // The strip starts margin rows down in cur, so margin is taken off to get the row of cur's
        // own top.
        xs[i] = xs[i - 1] + (int) found[4];
        ys[i] = ys[i - 1] + (int) found[5] - margin;
        return true;
    }

    /** Cuts the empty (black) border left by pictures that sit higher or lower than the others. */
    static void crop(long address) {
        Mat image = new Mat(address);
        if (image.b()) {
            return;
        }
        Mat gray = new Mat();
        Imgproc.a(image, gray, 6);
        int rows = gray.rows();
        int cols = gray.cols();
        // Sized for one byte per pixel. Any pixel of value 0 marks its row as empty, so black
        // picture content at an edge is trimmed as well.
        byte[] px = new byte[rows * cols];
        gray.get(0, 0, px);
        gray.release();
        int top = 0;
        // Only rows are trimmed, from the top and the bottom; columns are kept.
        while (top < rows && hasEmpty(px, top * cols, cols)) {
            top++;
        }
        int bottom = rows;
        while (bottom > top && hasEmpty(px, (bottom - 1) * cols, cols)) {
            bottom--;
        }
        // Left unchanged when every row has an empty pixel, or when none is trimmed.
        if (bottom <= top || (top == 0 && bottom == rows)) {
            return;
        }
        // The rows are copied out first because the submat shares image's memory.
        Mat part = new Mat();
        image.submat(top, bottom, 0, cols).copyTo(part);
        part.copyTo(image);
        part.release();
    }

    private static boolean hasEmpty(byte[] px, int start, int count) {
        for (int k = 0; k < count; k++) {
            if (px[start + k] == 0) {
                return true;
            }
        }
        return false;
    }
}
