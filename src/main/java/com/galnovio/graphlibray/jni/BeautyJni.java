/*
 * Applies beauty edits to RGBA pictures held in OpenCV Mats: skin smoothing and brightening, spot
 * blurring, circular warps that enlarge or push the picture, stretching of a horizontal band, and
 * colour filters. The Bitmap entry points autoBeautify and applyFilter convert the Bitmap into a
 * Mat, pass long Mat references to the long-taking methods and copy the written destination into a
 * new Bitmap. The long-taking methods wrap each reference in a Mat, copy its pixels into a byte
 * array through pixels(), change the bytes and put them back. The feature fields form a
 * staged/committed pair.
 */
package com.galnovio.graphlibray.jni;

import android.content.Context;
import android.graphics.Bitmap;

import com.galnovio.graphlibray.effect.filter.FilterType;
import com.galnovio.graphlibray.util.BitmapUtils;

import java.io.File;

import com.galnovio.graphlibray.effect.EffectBase;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.b;
import org.opencv.core.e;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/*
 * The beauty library's native methods have no C code in the project: each is a plain stand-in
 * doing its work in Java with OpenCV (smoothing, filters, cascade face detection) and simple pixel
 * warps (slimming, enlarger, breast, heighten).
 */
public class BeautyJni extends JniBase {

    /**
     * Committed feature values: commitFeatureTmp copies the featureTmp reference here and
     * resetFeatureTmp copies this reference back, so after either call both fields point at one
     * array.
     */
    private float[] feature;
    private float[] featureTmp;

    /**
     * Replaced by a new Mat on every loadSource call.
     */
    private Mat sourceMat;

    /**
     * Copies each of the three raw resources into targetDir under its fixed cascade file name, but
     * only when that file is missing, so a file left by an earlier call is kept as it is.
     */
    public static void extractCascades(Context ctx, String targetDir, int faceNative, int leftEyeNative, int rightEyeNative) {
        File f = new File(targetDir, "haarcascade_frontalface_alt2.xml");
        if(!f.exists()) {
            BitmapUtils.copyRawResource(ctx, faceNative, f);
        }
        f = new File(targetDir, "haarcascade_mcs_lefteye.xml");
        if(!f.exists()) {
            BitmapUtils.copyRawResource(ctx, leftEyeNative, f);
        }
        f = new File(targetDir, "haarcascade_mcs_righteye.xml");
        if(!f.exists()) {
            BitmapUtils.copyRawResource(ctx, rightEyeNative, f);
        }
    }

    /**
     * Returns a new Bitmap and leaves src as it was; the result only reflects what dealAuto does,
     * which is the beautySkin pass.
     */
    public final Bitmap autoBeautify(Bitmap src, int bSkin, int bBreast, int bFace, int bAcne, int bAcneRadius) {
        final Mat matSrc = new Mat();
        final Mat matDst = new Mat();

        Utils.bitmapToMat(src, matSrc);
        dealAuto(matSrc.i(), matDst.i(), bSkin, bBreast, bFace, bAcne, bAcneRadius);

        // The Bitmap is sized from matDst only after dealAuto has written it, so the result can
        // take whatever size dealAuto gives it.
        final Bitmap dst = Bitmap.createBitmap(matDst.h(), matDst.g(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(matDst, dst);
        // Both Mats are released only after matToBitmap has copied the pixels out.
        matDst.c();
        matSrc.c();

        return dst;
    }

    public final Bitmap applyFilter(Bitmap src, int curBrightness, int curContrast, int curSaturation, int curWarm, FilterType filterType) {
        final Mat matSrc = new Mat();
        final Mat matDst = new Mat();

        Utils.bitmapToMat(src, matSrc);
        // A null filterType falls back to the Original filter's ordinal, so dealFilter always gets
        // a valid enum index.
        int filterIndex = filterType == null ? FilterType.Original.ordinal() : filterType.ordinal();

        dealFilter(matSrc.i(), matDst.i(), curBrightness, curContrast, curSaturation, curWarm, filterIndex);

        final Bitmap dst = Bitmap.createBitmap(matDst.h(), matDst.g(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(matDst, dst, true);
        matDst.c();
        matSrc.c();

        return dst;
    }


    /**
     * Keeps an RGBA copy of src in sourceMat.
     */
    public final void loadSource(Bitmap src) {
        sourceMat = new Mat();
        Utils.bitmapToMat(src, sourceMat);
    }


    /** The enlarger's deal type changes nothing in these Java versions of the tools. */
    public void setDealType(int dealType) {
    }

    /**
     * 磨皮美白
     * */
    public void beautySkin(long src, long dst, int skinBeautyLevel, int skinWhiteLevel, int skinRGBALevel) {
        // Blends an edge-keeping bilateral-smoothed copy with the converted picture, then
        // brightens. For example, skinBeautyLevel 50 gives filter sigmas 70 and 10.0 and weight k
        // 0.5, and skinWhiteLevel 50 adds 20 to every channel.
        Mat in = new Mat(src);
        Mat rgb = new Mat();
        Imgproc.a(in, rgb, 1);
        Mat smooth = new Mat();
        Imgproc.bilateralFilter(rgb, smooth, 9, 20 + skinBeautyLevel, 5 + skinBeautyLevel / 10.0);
        // Levels above 100 are clamped, so k never exceeds 1 and the original's share 1 - k never
        // goes below 0.
        float k = Math.min(100, skinBeautyLevel) / 100f;
        // Writes smooth*k + rgb*(1-k) + skinWhiteLevel*0.4 back into rgb, so the brightening
        // offset is added on top of the blend.
        Core.addWeighted(smooth, k, rgb, 1 - k, skinWhiteLevel * 0.4, rgb);
        Imgproc.a(rgb, new Mat(dst), 0);
        rgb.c();
        smooth.c();
    }

    /**
     * 祛痘
     * */
    public void acne(long src,int x, int y, int w) {
        // Removes a spot in place in src: every pixel within distance w of (x, y), edge included,
        // takes its colour from a 15x15 Gaussian blur of the whole picture.
        Mat img = new Mat(src);
        Mat blur = new Mat();
        Imgproc.GaussianBlur(img, blur, new e(15, 15), 0);
        byte[] a = pixels(img);
        byte[] b = pixels(blur);
        int cols = img.cols();
        for (int i = 0; i < a.length; i += 4) {
            // Recovers the column and row from the flat byte index: with 100 columns, byte 1000 is
            // pixel 250, so column 50 and row 2, each taken relative to the spot centre.
            int px = (i / 4) % cols - x;
            int py = (i / 4) / cols - y;
            if (px * px + py * py <= w * w) {
                // Copies only the first three bytes of the pixel, so the fourth (alpha) byte keeps
                // its original value.
                System.arraycopy(b, i, a, i, 3);
            }
        }
        img.put(0, 0, a);
        blur.c();
    }

    /**
     * 隆胸
     * */
    public void breast(long scr, long result,int touchX,int touchY, int intensity, int w, int h, int beautyCount, int whiteCount) {
        // As BeautyView calls it: two areas (x, y, radius) to enlarge; a radius of 0 leaves one out.
        warp(scr, result, touchX, touchY, intensity, 0.4f, 0);
        // The second area is warped on result in place, so it sees the first area's changes; w and
        // h serve as its centre and beautyCount as its radius.
        if (beautyCount > 0) {
            warp(result, result, w, h, beautyCount, 0.4f, 0);
        }
    }
    /**
     * 瘦脸
     * */
    public void slimming(long src, long dst, int face_x, int face_y, int face_w, int face_h, int r_s) {
        // As BeautyView calls it: pushes the picture within r_s of (face_x, face_y) towards
        // (face_w, face_h), most at the centre.
        Mat in = new Mat(src);
        // For every pixel inside the circle, samples the source at the pixel minus k times the
        // vector (mx, my), with k = (1 - d2)^2 falling from 1 at the centre to 0 at the edge. With
        // r_s 100, a pixel 50 away has d2 0.25 and k 0.5625, so a 20-pixel vector samples about 11
        // pixels back.
        int cols = in.cols();
        int rows = in.rows();
        byte[] a = pixels(in);
        // Reads come from a and writes go to the clone b, so moved pixels never feed later
        // samples; pixels outside the circle keep their original bytes.
        byte[] b = a.clone();
        float mx = face_w - face_x;
        float my = face_h - face_y;
        // Loop bounds are clipped to the picture, and an r_s of 0 or less leaves the loops empty,
        // so the division by r_s * r_s is never reached.
        for (int y = Math.max(0, face_y - r_s); y < Math.min(rows, face_y + r_s); y++) {
            for (int x = Math.max(0, face_x - r_s); x < Math.min(cols, face_x + r_s); x++) {
                float d2 = ((x - face_x) * (x - face_x) + (y - face_y) * (y - face_y)) / (float) (r_s * r_s);
                if (d2 >= 1) {
                    continue;
                }
                float k = (1 - d2) * (1 - d2);
                int sx = Math.max(0, Math.min(cols - 1, Math.round(x - k * mx)));
                int sy = Math.max(0, Math.min(rows - 1, Math.round(y - k * my)));
                System.arraycopy(a, (sy * cols + sx) * 4, b, (y * cols + x) * 4, 4);
            }
        }
        Mat out = new Mat(dst);
        // dst is sized rows by cols before put, so it has room for all of b.
        out.create(rows, cols, org.opencv.core.a.d);
        out.put(0, 0, b);
    }
    /**
     * 大眼
     * */
    public void enlarger(long src, long dst, int eye_x, int eye_y, int r_s ) {
        // Enlarges around (eye_x, eye_y) with strength 0.5: with r_s 40, a pixel 20 away samples
        // at 0.875 of that distance, 17.5, which magnifies the centre.
        warp(src, dst, eye_x, eye_y, r_s, 0.5f, 0);
    }

    /**
     * Stretches the band between rows eye_x and eye_y (whichever is smaller is the top) by w_s
     * extra rows into a taller dst. With top 100, bottom 200 and w_s 50, output row 175 samples
     * row 100 + 75*100/150 = 150, and output row 300 samples row 250.
     */
    public void heighten(long src, long dst, int eye_x, int eye_y, int w_s, boolean bFirstInvoke) {
        Mat in = new Mat(src);
        int cols = in.cols();
        int rows = in.rows();
        int top = Math.max(0, Math.min(eye_x, eye_y));
        int bottom = Math.min(rows, Math.max(eye_x, eye_y));
        int extra = Math.max(0, w_s);
        byte[] a = pixels(in);
        byte[] b = new byte[cols * (rows + extra) * 4];
        // band is at least 1, so the divisor band + extra is never zero, even when both rows are
        // equal.
        int band = Math.max(1, bottom - top);
        for (int y = 0; y < rows + extra; y++) {
            int sy = y < top ? y : y < top + band + extra ? top + (y - top) * band / (band + extra) : y - extra;
            // The source row is clamped to the last row for when top lies beyond the picture.
            System.arraycopy(a, Math.min(rows - 1, sy) * cols * 4, b, y * cols * 4, cols * 4);
        }
        Mat out = new Mat(dst);
        out.create(rows + extra, cols, org.opencv.core.a.d);
        out.put(0, 0, b);
    }
    /**
     * Has nothing to free, because heighten keeps no state between calls.
     */
    public void releaseHeighten() {
    }

    /**
     * 自动化处理
     * */
    public void dealAuto(long src, long dst, int b,int s,int f,int a,int aw) {
        // Runs only the skin pass; f, a and aw are not read.
        beautySkin(src, dst, s, b, 0);
    }

    /**
     * 滤镜处理
     * */
    public void dealFilter(long src, long dst, int brightness, int contrast, int saturation, int warm, int type) {
        // For each pixel, scales the distance from a 299/587/114 weighted grey by saturation/127,
        // scales around 128 by contrast/127, adds brightness - 127, then adds warm - 127 to the
        // first channel and subtracts it from the third, clamping to 0..255. With all four at 127,
        // the pixel (200, 100, 50) stays (200, 100, 50); warm 157 turns it into (230, 100, 20).
        Mat in = new Mat(src);
        byte[] px = pixels(in);
        float con = contrast / 127f;
        float sat = saturation / 127f;
        for (int i = 0; i < px.length; i += 4) {
            // The grey value is computed once, before the channel loop writes, and each channel
            // reads only its own byte, so every channel starts from its original value; the fourth
            // byte is never touched.
            int gray = ((px[i] & 0xff) * 299 + (px[i + 1] & 0xff) * 587 + (px[i + 2] & 0xff) * 114) / 1000;
            for (int c = 0; c < 3; c++) {
                float v = gray + ((px[i + c] & 0xff) - gray) * sat;
                v = (v - 128) * con + 128 + brightness - 127;
                v += c == 0 ? warm - 127 : c == 2 ? 127 - warm : 0;
                px[i + c] = (byte) Math.max(0, Math.min(255, Math.round(v)));
            }
        }
        // The named filter runs after the adjustments, and px as it stands after this call is what
        // goes into dst.
        EffectBase.filter(px, type);
        Mat out = new Mat(dst);
        out.create(in.rows(), in.cols(), org.opencv.core.a.d);
        out.put(0, 0, px);
    }


    /**
     * Builds a new classifier from the cascade file on every call and returns false without
     * detecting when a() is true; otherwise returns true only if detectMultiScale yields at least
     * one rectangle.
     */
    public boolean detectFace(long MatAddrRgba, String cascadeFileName) {
        CascadeClassifier classifier = new CascadeClassifier(cascadeFileName);
        if (classifier.a()) {
            return false;
        }
        Mat gray = new Mat();
        Imgproc.a(new Mat(MatAddrRgba), gray, 11);
        b faces = new b();
        classifier.detectMultiScale(gray, faces, new e(24, 24), new e());
        gray.c();
        return faces.j().length > 0;
    }

    public float[] getFeatureTmp() {
        return featureTmp;
    }


    /**
     * Stores the caller's array reference without copying it, so later changes the caller makes to
     * that array show through featureTmp.
     */
    public void setFeatureTmp(final float[] feature) {
        featureTmp = feature;
    }

    /**
     * Drops the staged values by pointing featureTmp back at the committed array.
     */
    public void resetFeatureTmp() {
        featureTmp = feature;
    }

    /**
     * Keeps the staged values by making feature share the featureTmp array.
     */
    public void commitFeatureTmp() {
        feature = featureTmp;
    }

    /**
     * Assumes four bytes per pixel: the buffer holds cols*rows*4 bytes, filled from row 0, column
     * 0.
     */
    private static byte[] pixels(Mat m) {
        byte[] px = new byte[m.cols() * m.rows() * 4];
        m.get(0, 0, px);
        return px;
    }

    /**
     * Moves pixels within radius r of (cx, cy) away from the centre (strength > 0, enlarge) or
     * towards it (strength < 0, shrink); axis 1 works on the horizontal direction only.
     */
    private static void warp(long src, long dst, int cx, int cy, int r, float strength, int axis) {
        Mat in = new Mat(src);
        // A radius of 0 or less copies src to dst unchanged, which lets breast leave an area out
        // by passing radius 0.
        if (r <= 0) {
            in.copyTo(new Mat(dst));
            return;
        }
        int cols = in.cols();
        int rows = in.rows();
        byte[] a = pixels(in);
        // Samples are read from the untouched array a, so each output pixel depends only on the
        // original picture.
        byte[] b = a.clone();
        for (int y = Math.max(0, cy - r); y < Math.min(rows, cy + r); y++) {
            for (int x = Math.max(0, cx - r); x < Math.min(cols, cx + r); x++) {
                float dx = x - cx;
                float dy = y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                if (d >= r) {
                    continue;
                }
                // f is 1 - strength at the centre and rises to 1 at the rim, so the warp has no
                // seam. With strength 0.4 and r 40, a pixel 20 away gets f = 1 - 0.4*0.25 = 0.9
                // and samples 18 pixels from the centre.
                float f = 1 - strength * (1 - d / r) * (1 - d / r);
                int sx = Math.round(cx + dx * f);
                // Every caller in this class passes 0, so both coordinates are moved.
                int sy = axis == 1 ? y : Math.round(cy + dy * f);
                sx = Math.max(0, Math.min(cols - 1, sx));
                sy = Math.max(0, Math.min(rows - 1, sy));
                System.arraycopy(a, (sy * cols + sx) * 4, b, (y * cols + x) * 4, 4);
            }
        }
        Mat out = new Mat(dst);
        out.create(rows, cols, org.opencv.core.a.d);
        out.put(0, 0, b);
    }
}
