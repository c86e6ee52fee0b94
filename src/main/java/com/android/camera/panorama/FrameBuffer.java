package com.android.camera.panorama;

import com.galnovio.base.loader.NativeLoader;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.d;
import org.opencv.core.e;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * The mosaic of a capture. The native mosaic code is not in the project; this stand-in builds it
 * with OpenCV: while capturing, each new preview frame of the {@link CameraSession} that has moved
 * an eighth of a frame from the last one kept is placed by template matching against it, and
 * {@link #acquire} pastes the kept frames onto one image, handed out by {@link #getData} as NV21
 * followed by its width and height (big-endian ints).
 */
public final class FrameBuffer {

    private static final int COLOR_BGR2GRAY = 6;
    private static final int COLOR_YUV2BGR_NV21 = 93;
    private static final int COLOR_BGR2YUV_I420 = 128;
    private static final int TM_CCOEFF_NORMED = 5;
    private static final int CV_8UC1 = 0;
    private static final int CV_8UC3 = 16;
    /** Frames are matched at a quarter of their size. */
    private static final int SCALE = 4;

    private final int width;
    private final int height;
    private final int length;
    private final List<Mat> frames = new ArrayList<Mat>();
    private final List<int[]> positions = new ArrayList<int[]>();
    private Mat lastSmall;
    private long lastSequence = -1;
    private boolean opened;
    private byte[] data;
    private FrameListener listener;

    /**
     * length is the byte size of the preview buffer lent in open(); width and height must equal
     * the preview size or flush ignores every frame.
     */
    public FrameBuffer(int width, int height, int length) {
        this.width = width;
        this.height = height;
        this.length = length;
        NativeLoader.loadLibrary("opencv_java3");
    }

    /** Opens the buffer and lends the camera a preview buffer of its length. */
    public synchronized void open() {
        opened = true;
        CameraSession session = CameraSession.getInstance();
        if (session.camera != null) {
            session.camera.addCallbackBuffer(new byte[length]);
        }
    }

    /** Closes the buffer; a running {@link #acquire} ends as cancelled. */
    public synchronized void release() {
        opened = false;
        clear();
    }

    /** Drops the mosaic. */
    public synchronized void clear() {
        for (Mat frame : frames) {
            frame.release();
        }
        frames.clear();
        positions.clear();
        if (lastSmall != null) {
            lastSmall.release();
            lastSmall = null;
        }
        data = null;
    }

    public synchronized void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /** Takes the session's newest preview frame into the mosaic, then tells the listener. */
    public void flush() {
        synchronized (this) {
            CameraSession session = CameraSession.getInstance();
            byte[] frame;
            synchronized (session) {
                // Frames of another size are skipped, since add reads the bytes as width by height
                // NV21.
                if (session.frame == null || session.sequence == lastSequence || session.frameWidth != width
                        || session.frameHeight != height) {
                    return;
                }
                lastSequence = session.sequence;
                // No copy is needed: the session replaces its array on each frame rather than
                // writing into it.
                frame = session.frame;
            }
            add(frame);
        }
        // The listener is called after the lock is let go, so a listener that blocks does not hold
        // the buffer.
        FrameListener l = listener;
        if (l != null) {
            l.onFrameVacant();
        }
    }

    private void add(byte[] nv21) {
        // NV21 is a width x height Y plane followed by height/2 rows of interleaved V and U, hence
        // height*3/2 rows: 640x480 gives 720.
        Mat yuv = new Mat(height * 3 / 2, width, CV_8UC1);
        yuv.put(0, 0, nv21);
        Mat bgr = new Mat();
        Imgproc.a(yuv, bgr, COLOR_YUV2BGR_NV21);
        yuv.release();
        Mat gray = new Mat();
        Imgproc.a(bgr, gray, COLOR_BGR2GRAY);
        Mat small = new Mat();
        Imgproc.a(gray, small, new e(width / SCALE, height / SCALE));
        gray.release();
        // The first frame is kept unmatched and anchors the mosaic at 0,0.
        if (lastSmall == null) {
            keep(bgr, small, new int[] {0, 0});
            return;
        }
        // The middle of the new frame, looked for in the last kept frame.
        int sw = small.cols();
        int sh = small.rows();
        // The template is the middle half across and three quarters down, so a shift of up to a
        // quarter width or an eighth height still lies inside the last frame.
        int tx = sw / 4;
        int ty = sh / 8;
        Mat templ = small.submat(ty, sh - ty, tx, sw - tx);
        Mat scores = new Mat();
        Imgproc.matchTemplate(lastSmall, templ, scores, TM_CCOEFF_NORMED);
        double[] found = Core.minMaxLoc(scores);
        scores.release();
        // The found spot minus the margin is the shift, scaled back to full size: with tx = 40,
        // found[4] = 30 gives dx = -40.
        int dx = ((int) found[4] - tx) * SCALE;
        int dy = ((int) found[5] - ty) * SCALE;
        // Only a move of an eighth of a frame keeps the frame, so a still camera does not pile up
        // copies; after smaller moves the last kept frame stays the reference.
        if (Math.abs(dx) >= width / 8 || Math.abs(dy) >= height / 8) {
            // Each kept frame is placed relative to the one before it, so positions chain along
            // the sweep.
            int[] last = positions.get(positions.size() - 1);
            keep(bgr, small, new int[] {last[0] + dx, last[1] + dy});
        } else {
            bgr.release();
            small.release();
        }
    }

    /**
     * Takes ownership of bgr and small; small replaces the match reference, whose native memory is
     * released.
     */
    private void keep(Mat bgr, Mat small, int[] position) {
        frames.add(bgr);
        positions.add(position);
        if (lastSmall != null) {
            lastSmall.release();
        }
        lastSmall = small;
    }

    /**
     * Builds the mosaic of the frames taken so far.
     *
     * @param paused whether the capture has ended (the preview is stopped)
     * @return 0 when built, -1 when there is nothing to build, -2 when the buffer was released
     */
    public synchronized int acquire(boolean paused) {
        // Checked first: a released buffer reports -2 even though clear() has also emptied the
        // frames.
        if (!opened) {
            return -2;
        }
        if (frames.isEmpty()) {
            return -1;
        }
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;
        // Positions may be negative; the box starts at 0,0 because the first frame sits there.
        for (int[] p : positions) {
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0]);
            maxY = Math.max(maxY, p[1]);
        }
        // Rounded down to even so the 4:2:0 output has whole 2x2 chroma blocks: 641 becomes 640.
        int w = (maxX - minX + width) & ~1;
        int h = (maxY - minY + height) & ~1;
        Mat canvas = new Mat(h, w, CV_8UC3);
        canvas.setTo(new d());
        for (int i = 0; i < frames.size(); i++) {
            int x = positions.get(i)[0] - minX;
            int y = positions.get(i)[1] - minY;
            Mat frame = frames.get(i);
            // A frame at the far edge is cut to the even-rounded canvas, by at most one column or
            // row.
            int fw = Math.min(width, w - x);
            int fh = Math.min(height, h - y);
            Mat target = canvas.submat(y, y + fh, x, x + fw);
            frame.submat(0, fh, 0, fw).copyTo(target);
            target.release();
        }
        Mat i420 = new Mat();
        Imgproc.a(canvas, i420, COLOR_BGR2YUV_I420);
        canvas.release();
        // The I420 result is w*h luma bytes, then U and V planes of w*h/4 each.
        byte[] planes = new byte[w * h * 3 / 2];
        i420.get(0, 0, planes);
        i420.release();
        int ySize = w * h;
        int quarter = ySize / 4;
        byte[] out = new byte[ySize + 2 * quarter + 8];
        System.arraycopy(planes, 0, out, 0, ySize);
        // Interleaves into NV21 order, V before U: V comes from the third plane, U from the
        // second.
        for (int i = 0; i < quarter; i++) {
            out[ySize + 2 * i] = planes[ySize + quarter + i];
            out[ySize + 2 * i + 1] = planes[ySize + i];
        }
        // The last 8 bytes hold w then h, most significant byte first: w = 1280 ends as 00 00 05
        // 00.
        int end = out.length - 8;
        for (int i = 0; i < 4; i++) {
            out[end + i] = (byte) (w >>> (24 - 8 * i));
            out[end + 4 + i] = (byte) (h >>> (24 - 8 * i));
        }
        data = out;
        return 0;
    }

    /**
     * null until acquire has built a mosaic, and again after clear or release.
     */
    public synchronized byte[] getData() {
        return data;
    }

    public interface FrameListener {
        void onFrameVacant();
    }
}
