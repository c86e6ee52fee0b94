/*
 * Cuts a foreground out of a picture with OpenCV's grabCut, driven by coloured strokes. setImage
 * (or initGrabCut) stores the picture in sourceMat. segment turns the stroke picture's colours
 * into labels in maskMat through hvGenMask and, only when a foreground mark exists, refines them
 * with hvGrabCut. maskMat persists across segment calls, so strokes add up until reset or
 * releaseMask, and getState/setState save and restore it. createResult and cutOut turn the labels
 * into a picture with a transparent background; matte, refineByCurve and generateDash build alpha
 * and outline pictures from guide bitmaps.
 */
package com.galnovio.graphlibray.jni;

import android.graphics.Bitmap;

import com.galnovio.wonderfie.image.BitmapFileUtils;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.d;
import org.opencv.imgcodecs.Imgcodecs;

public class GrabCut extends JniBase {

    /**
     * One label byte per pixel. It is null until initMask, setState or loadMask creates it;
     * releaseMask releases it and sets it back to null.
     */
    private Mat maskMat;
    /** The picture being cut (RGBA), set by hvGrabCutInit. */
    private Mat sourceMat;

    /*
     * The grab-cut library's native methods have no C code in the project: these are plain
     * stand-ins doing the work with OpenCV's grabCut. The stroke picture's colours are the user's
     * marks: green (mode 0) foreground, blue (mode 1) background, red (mode 2) a lasso whose
     * inside is probably foreground; maskMat keeps grabCut's labels (0 background, 1 foreground,
     * 2 probably background, 3 probably foreground).
     */
    private void hvGrabCutInit(long image) {
        // The previous picture is released before it is replaced; releaseMat tolerates the null
        // value present on the first call.
        releaseMat(sourceMat);
        sourceMat = new Mat();
        new Mat(image).copyTo(sourceMat);
    }

    /**
     * Returns true only when at least one green or red stroke pixel was seen, and segment uses
     * this to decide whether grabCut runs. Existing labels are kept when the mask already matches
     * the stroke size, otherwise every label starts at 2. For example, a stroke pixel (30, 200,
     * 40, 255) becomes label 1.
     */
    private boolean hvGenMask(long image, long maskMat, int grabMode) {
        Mat strokes = new Mat(image);
        Mat mask = new Mat(maskMat);
        int w = strokes.cols();
        int h = strokes.rows();
        byte[] px = new byte[w * h * 4];
        strokes.get(0, 0, px);
        byte[] labels = new byte[w * h];
        if (mask.rows() == h && mask.cols() == w && !mask.empty()) {
            mask.get(0, 0, labels);
        } else {
            java.util.Arrays.fill(labels, (byte) 2);
        }
        boolean foreground = false;
        for (int i = 0; i < w * h; i++) {
            int r = px[i * 4] & 0xff;
            int g = px[i * 4 + 1] & 0xff;
            int b = px[i * 4 + 2] & 0xff;
            // Stroke pixels with alpha below 128 count as unpainted and keep their current label.
            if ((px[i * 4 + 3] & 0xff) < 128) {
                continue;
            }
            if (g > 128 && r < 128 && b < 128) {
                labels[i] = 1;
                foreground = true;
            } else if (b > 128 && r < 128 && g < 128) {
                labels[i] = 0;
            } else if (r > 128 && g < 128 && b < 128) {
                labels[i] = 3;
                foreground = true;
            }
        }
        // The lasso fill runs after classification, so it sees this call's red marks together with
        // any label-3 pixels kept from earlier calls.
        if (grabMode == 2) {
            fillLasso(labels, w, h);
        }
        // Every pixel on the outer border ends up as 0 unless it is labelled 1, so border pixels
        // never carry a probable label.
        for (int x = 0; x < w; x++) {
            labels[x] = (byte) (labels[x] == 1 ? 1 : 0);
            labels[(h - 1) * w + x] = (byte) (labels[(h - 1) * w + x] == 1 ? 1 : 0);
        }
        for (int y = 0; y < h; y++) {
            labels[y * w] = (byte) (labels[y * w] == 1 ? 1 : 0);
            labels[y * w + w - 1] = (byte) (labels[y * w + w - 1] == 1 ? 1 : 0);
        }
        // The mask is created at the stroke size before put, so a mask of a different size is
        // replaced by the new labels.
        mask.create(h, w, org.opencv.core.a.a);
        mask.put(0, 0, labels);
        return foreground;
    }

    /** Marks what lies between red lasso pixels on a row as probably foreground. */
    private static void fillLasso(byte[] labels, int w, int h) {
        for (int y = 0; y < h; y++) {
            int first = -1;
            int last = -1;
            for (int x = 0; x < w; x++) {
                if (labels[y * w + x] == 3) {
                    first = first < 0 ? x : first;
                    last = x;
                }
            }
            // The first >= 0 test skips rows without red, and a row with a single red pixel has
            // first == last, so nothing is filled.
            for (int x = first + 1; first >= 0 && x < last; x++) {
                if (labels[y * w + x] == 2) {
                    labels[y * w + x] = 3;
                }
            }
        }
    }

    /**
     * The image argument is not read. grabCut runs 3 iterations initialised from the mask, so the
     * rectangle is ignored, and fresh model Mats are used, so only the mask labels carry over
     * between calls.
     */
    private void hvGrabCut(long image, long maskMat) {
        Mat mask = new Mat(maskMat);
        Mat rgb = new Mat();
        Mat small = new Mat();
        org.opencv.imgproc.Imgproc.a(sourceMat, small, mask.e());
        org.opencv.imgproc.Imgproc.a(small, rgb, 1);
        org.opencv.imgproc.Imgproc.grabCut(rgb, mask, new org.opencv.core.c(0, 0, 1, 1), new Mat(), new Mat(), 3,
                org.opencv.imgproc.Imgproc.GC_INIT_WITH_MASK);
        rgb.c();
        small.c();
    }

    private void hvGrabCutInitMask(long image, long maskMat, int grabMode) {
        // initMask passes -1 except in lasso mode (2), so only then is the mask sized to the
        // picture and filled with label 2; otherwise it stays empty and hvGenMask fills it.
        if (image != -1) {
            Mat source = new Mat(image);
            Mat mask = new Mat(maskMat);
            mask.create(source.rows(), source.cols(), org.opencv.core.a.a);
            mask.setTo(new d(2));
        }
    }

    /**
     * Wherever the guide's alpha is at least 128, sets all four bytes of that alpha pixel to 255
     * when newPart is 1 and to 0 otherwise. Both pictures are assumed to be the same size.
     */
    private void hvUpdateByCurve(long image, long maskMat, int newPart) {
        Mat alpha = new Mat(image);
        Mat guide = new Mat(maskMat);
        byte[] a = new byte[alpha.cols() * alpha.rows() * 4];
        byte[] g = new byte[a.length];
        alpha.get(0, 0, a);
        guide.get(0, 0, g);
        for (int i = 0; i < a.length; i += 4) {
            if ((g[i + 3] & 0xff) >= 128) {
                a[i] = a[i + 1] = a[i + 2] = a[i + 3] = (byte) (newPart == 1 ? 255 : 0);
            }
        }
        alpha.put(0, 0, a);
    }

    /**
     * Marks pixels whose fourth byte differs from any of the four neighbours and draws only those
     * where ((x + y) / 4) is even, which gives dashes of four pixels along the outline. The
     * outermost rows and columns are never tested; every unmarked pixel stays all zero.
     */
    private void hvGenDash(long maskMat, long dashMat) {
        Mat mask = new Mat(maskMat);
        int w = mask.cols();
        int h = mask.rows();
        byte[] m = new byte[w * h * 4];
        mask.get(0, 0, m);
        byte[] dash = new byte[w * h * 4];
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = (y * w + x) * 4 + 3;
                boolean edge = (m[i] != m[i - 4]) || (m[i] != m[i + 4]) || (m[i] != m[i - w * 4]) || (m[i] != m[i + w * 4]);
                if (edge && ((x + y) / 4) % 2 == 0) {
                    dash[i - 3] = dash[i - 2] = dash[i - 1] = dash[i] = (byte) 255;
                }
            }
        }
        new Mat(dashMat).put(0, 0, dash);
    }

    /**
     * Only the guide is read: each pixel's four bytes become 255 when its second byte is above 128
     * and 0 otherwise. The image, sizes, path and rotation arguments are not used.
     */
    private void hvMatting(long image, long maskMat, long alphaMat, int w, int h, String filePath, int rotation) {
        Mat guide = new Mat(maskMat);
        Mat alpha = new Mat(alphaMat);
        alpha.create(guide.rows(), guide.cols(), org.opencv.core.a.d);
        byte[] g = new byte[guide.cols() * guide.rows() * 4];
        guide.get(0, 0, g);
        for (int i = 0; i < g.length; i += 4) {
            byte v = (byte) ((g[i + 1] & 0xff) > 128 ? 255 : 0);
            g[i] = g[i + 1] = g[i + 2] = g[i + 3] = v;
        }
        alpha.put(0, 0, g);
    }

    public void hvRelease() {
        releaseMat(sourceMat);
        sourceMat = null;
        releaseMask();
    }

    /** Starts over: no labels are kept. */
    public final void reset() {
        releaseMask();
    }

    /** The picture to cut; any earlier labels are dropped. */
    public final void setImage(Bitmap image) {
        // The reset runs first, so labels made for an earlier picture are never reused.
        reset();
        initGrabCut(image);
    }

    /** @return the labels of the last segmentation, or null before one */
    public final byte[] getState() {
        if (maskMat == null || maskMat.empty()) {
            return null;
        }
        byte[] state = new byte[maskMat.cols() * maskMat.rows() + 8];
        java.nio.ByteBuffer.wrap(state).putInt(maskMat.rows()).putInt(maskMat.cols());
        byte[] labels = new byte[state.length - 8];
        maskMat.get(0, 0, labels);
        System.arraycopy(labels, 0, state, 8, labels.length);
        return state;
    }

    /** Restores labels got from getState. */
    public final void setState(byte[] state) {
        releaseMask();
        if (state != null) {
            java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(state);
            maskMat = new Mat(buffer.getInt(), buffer.getInt(), org.opencv.core.a.a);
            maskMat.put(0, 0, java.util.Arrays.copyOfRange(state, 8, state.length));
        }
    }

    /**
     * @return the picture scaled to the mask's size, transparent where the labels say background
     */
    public final Bitmap createResult(Bitmap mask) {
        if (maskMat == null || maskMat.empty() || sourceMat == null) {
            return null;
        }
        int w = maskMat.cols();
        int h = maskMat.rows();
        Mat small = new Mat();
        org.opencv.imgproc.Imgproc.a(sourceMat, small, maskMat.e());
        byte[] px = new byte[w * h * 4];
        small.get(0, 0, px);
        small.c();
        byte[] labels = new byte[w * h];
        maskMat.get(0, 0, labels);
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            boolean fg = labels[i] == 1 || labels[i] == 3;
            argb[i] = fg ? android.graphics.Color.argb(255, px[i * 4] & 0xff, px[i * 4 + 1] & 0xff, px[i * 4 + 2] & 0xff) : 0;
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Cuts the foreground out of the picture (at the picture's size, cropped to the foreground)
     * and saves it as PNG to filePath when one is given.
     * @return the cut-out, or null when nothing is foreground
     */
    public final Bitmap cutOut(Bitmap source, Bitmap mask, int viewWidth, int viewHeight, String filePath) {
        Bitmap result = createResult(mask);
        if (result == null) {
            return null;
        }
        // With filtering off, the scaled labels keep hard edges, so every pixel is either fully
        // transparent or opaque.
        Bitmap full = Bitmap.createScaledBitmap(result, source.getWidth(), source.getHeight(), false);
        int left = full.getWidth();
        int top = full.getHeight();
        int right = -1;
        int bottom = -1;
        int[] px = new int[full.getWidth() * full.getHeight()];
        full.getPixels(px, 0, full.getWidth(), 0, 0, full.getWidth(), full.getHeight());
        for (int y = 0; y < full.getHeight(); y++) {
            for (int x = 0; x < full.getWidth(); x++) {
                int i = y * full.getWidth() + x;
                // Opaque pixels take the source Bitmap's colour at full alpha and widen the
                // bounding box. If the foreground spans x 20..59, the crop is 40 pixels wide.
                if (px[i] >>> 24 != 0) {
                    px[i] = source.getPixel(x, y) | 0xff000000;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right stays -1 only when no pixel was opaque, so there is nothing to crop.
        if (right < 0) {
            return null;
        }
        full = Bitmap.createBitmap(px, full.getWidth(), full.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap cut = Bitmap.createBitmap(full, left, top, right - left + 1, bottom - top + 1);
        if (filePath != null && !filePath.isEmpty()) {
            try {
                // Save errors are printed and ignored; the cut-out is returned either way.
                BitmapFileUtils.saveBitmap(cut, filePath, 100);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return cut;
    }

    /**
     * Returns null when anything throws. The alpha picture comes only from the guide's second
     * byte, as hvMatting builds it.
     */
    public final Bitmap matte(Bitmap image, Bitmap guideMap, int w, int h, String fileName) {
        Bitmap alphaBmp = null;
        try {
            Mat image2 = new Mat();
            Utils.bitmapToMat(image, image2);
            Mat mask = new Mat();
            Utils.bitmapToMat(guideMap, mask);
            Mat alpha = new Mat();
            hvMatting(image2.i(), mask.i(), alpha.i(), w, h, fileName, BitmapFileUtils.readRotation(fileName));
            alphaBmp = Bitmap.createBitmap(alpha.a(), alpha.d(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(alpha, alphaBmp, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alphaBmp;
    }

    /**
     * Writes the refined alpha back into alphaBmp and returns that same object. When the update
     * throws, the bitmap is returned as it was.
     */
    public final Bitmap refineByCurve(Bitmap alphaBmp, Bitmap guideMap) {
        Mat srcAlpha = new Mat();
        Utils.bitmapToMat(alphaBmp, srcAlpha, true);
        Mat guide = new Mat();
        Utils.bitmapToMat(guideMap, guide, true);
        try {
            hvUpdateByCurve(srcAlpha.i(), guide.i(), 1);
            Utils.matToBitmap(srcAlpha, alphaBmp, true);
        } catch(Exception e) {
            e.printStackTrace();
            return alphaBmp;
        }
        srcAlpha.c();
        guide.c();
        return alphaBmp;
    }
    /**
     * Returns the live label Mat, not a copy, so a caller's changes alter later segmentation.
     */
    public final Mat getMask() {
        return this.maskMat;
    }
    
    /**
     * hvGrabCutInit copies the converted picture into sourceMat, replacing any earlier one.
     */
    public final void initGrabCut(Bitmap srcBmp) {
        Mat srcMat = new Mat();
        Utils.bitmapToMat(srcBmp, srcMat);
        hvGrabCutInit(srcMat.i());
    }

    /**
     * Creates an empty mask only when none exists. In lasso mode (2) it is sized and filled with
     * label 2; in other modes it stays empty until hvGenMask fills it.
     */
    public final void initMask(Bitmap srcBmp, int drawingMode) {
        if (this.maskMat == null) {
            this.maskMat = new Mat();
        }
        long bmpAddr = -1;
        if(drawingMode == 2) {
            Mat bitmapMat = new Mat();
            Utils.bitmapToMat(srcBmp, bitmapMat);
            bmpAddr = bitmapMat.i();
        }
        hvGrabCutInitMask(bmpAddr, this.maskMat.i(), drawingMode);

    }

    /**
     * Replaces the current labels with the file's contents after releasing the old Mat.
     */
    public final void loadMask(String fileName) {
        releaseMat(this.maskMat);
        this.maskMat = Imgcodecs.imread(fileName, org.opencv.core.a.a);
    }

    /**
     * 生成虚线
     */
    public final Bitmap generateDash(Bitmap bitmap) {
        Bitmap dashBitmap = null;
        if (bitmap != null) {
            Mat image = new Mat();
            Utils.bitmapToMat(bitmap, image);
            Mat newMask = new Mat(image.e(), org.opencv.core.a.d, new d());
            hvGenDash(image.i(), newMask.i());
            try {
                dashBitmap = Bitmap.createBitmap(newMask.a(), newMask.d(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(newMask, dashBitmap, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            releaseMat(image);
            releaseMat(newMask);
        }
        return dashBitmap;
    }

    /**
     * 区域分割
     */
    public final Bitmap segment(Bitmap srcBmp, int drawingMode) {
        Mat image = new Mat();
        Utils.bitmapToMat(srcBmp, image);
        if(maskMat == null) {
            initMask(srcBmp, drawingMode);
        }

        Bitmap outBitmap = null;
        if(!hvGenMask(image.i(), maskMat.i(), drawingMode)) {
            Utils.matToBitmap(image, srcBmp, false);
            image.c();
        } else {
            try {
                hvGrabCut(image.i(), maskMat.i());
                outBitmap = srcBmp;
                Utils.matToBitmap(image, outBitmap, true);
                image.c();
            } catch(Exception e) {
                e.printStackTrace();
                outBitmap = null;
            }
        }

        return outBitmap;
    }

    public final void releaseMask() {
        releaseMat(maskMat);
        maskMat = null;
    }
}
