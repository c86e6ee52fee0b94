package com.galnovio.graphlibray.jni;

import android.graphics.Bitmap;

import com.galnovio.wonderfie.image.BitmapFileUtils;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.d;
import org.opencv.imgcodecs.Imgcodecs;

public class GrabCut extends JniBase {

    private Mat maskMat;
    private native void hvGrabCutInit(long image);
    private native boolean hvGenMask(long image, long maskMat, int grabMode);
    private native void hvGrabCut(long image, long maskMat);
    private native void hvGrabCutInitMask(long image, long maskMat, int grabMode);
    private native void hvUpdateByCurve(long image, long maskMat, int newPart);
    private native void hvGenDash(long maskMat, long dashMat);
    private native void hvMatting(long image, long maskMat, long alphaMat, int w, int h, String filePath, int rotation);
    public native void hvRelease();

    /**
     * Returns null if any step throws; the exception is printed and swallowed.
     */
    public final Bitmap matte(Bitmap image, Bitmap guideMap, int w, int h, String fileName) {
        Bitmap alphaBmp = null;
        try {
            Mat image2 = new Mat();
            Utils.bitmapToMat(image, image2);
            Mat mask = new Mat();
            Utils.bitmapToMat(guideMap, mask);
            Mat alpha = new Mat();
            // Passes the EXIF rotation read from fileName so the native matting can account for
            // orientation.
            hvMatting(image2.i(), mask.i(), alpha.i(), w, h, fileName, BitmapFileUtils.readRotation(fileName));
            alphaBmp = Bitmap.createBitmap(alpha.a(), alpha.d(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(alpha, alphaBmp, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alphaBmp;
    }

    /**
     * Writes the refined alpha back into alphaBmp in place and returns that same bitmap; on
     * failure the input is returned unchanged and the two Mats are not released.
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
    public final Mat getMask() {
        return this.maskMat;
    }
    
    /**
     * The Mat passed to hvGrabCutInit is never released here.
     */
    public final void initGrabCut(Bitmap srcBmp) {
        Mat srcMat = new Mat();
        Utils.bitmapToMat(srcBmp, srcMat);
        hvGrabCutInit(srcMat.i());
    }

    public final void initMask(Bitmap srcBmp, int drawingMode) {
        if (this.maskMat == null) {
            this.maskMat = new Mat();
        }
        // -1 is passed as the bitmap address when drawingMode is not 2, so only mode 2 sends the
        // source image to the native mask initialisation.
        long bmpAddr = -1;
        if(drawingMode == 2) {
            Mat bitmapMat = new Mat();
            Utils.bitmapToMat(srcBmp, bitmapMat);
            bmpAddr = bitmapMat.i();
        }
        hvGrabCutInitMask(bmpAddr, this.maskMat.i(), drawingMode);

    }

    /**
     * Releases the current mask before replacing it with the file contents, so an earlier getMask
     * result must not be used afterwards.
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
        // Returns null for a null bitmap, or when the output bitmap cannot be allocated.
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
        // Lazily creates the mask on first use; later calls reuse it until releaseMask is called.
        if(maskMat == null) {
            initMask(srcBmp, drawingMode);
        }

        Bitmap outBitmap = null;
        // When no mask is generated, the unchanged image is copied back into srcBmp but null is
        // returned.
        if(!hvGenMask(image.i(), maskMat.i(), drawingMode)) {
            Utils.matToBitmap(image, srcBmp, false);
            image.c();
        } else {
            try {
                hvGrabCut(image.i(), maskMat.i());
                // On success srcBmp is overwritten with the segmented result and returned, not a
                // copy.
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
