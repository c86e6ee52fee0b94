package com.galnovio.graphlibray.jni;

import android.content.Context;
import android.graphics.Bitmap;

import com.galnovio.graphlibray.effect.filter.FilterType;
import com.galnovio.graphlibray.util.BitmapUtils;

import java.io.File;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class BeautyJni extends JniBase {

    private Mat sourceMat;

    /**
     * Copies each cascade file only when it is absent, so existing files in targetDir are never
     * overwritten and repeat calls do no I/O beyond the existence checks.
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
     * Converts src to a Mat, runs dealAuto natively, and returns a new ARGB_8888 bitmap sized from
     * the result Mat; src itself is not written back.
     */
    public final Bitmap autoBeautify(Bitmap src, int bSkin, int bBreast, int bFace, int bAcne, int bAcneRadius) {
        final Mat matSrc = new Mat();
        final Mat matDst = new Mat();

        Utils.bitmapToMat(src, matSrc);
        dealAuto(matSrc.i(), matDst.i(), bSkin, bBreast, bFace, bAcne, bAcneRadius);

        // Width and height come from matDst after the native call, so the output may differ in
        // size from src if dealAuto resizes.
        final Bitmap dst = Bitmap.createBitmap(matDst.h(), matDst.g(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(matDst, dst);
        matDst.c();
        matSrc.c();

        return dst;
    }

    public final Bitmap applyFilter(Bitmap src, int curBrightness, int curContrast, int curSaturation, int curWarm, FilterType filterType) {
        final Mat matSrc = new Mat();
        final Mat matDst = new Mat();

        Utils.bitmapToMat(src, matSrc);
        // A null filterType falls back to FilterType.Original, so the native side always receives
        // a valid ordinal.
        int filterIndex = filterType == null ? FilterType.Original.ordinal() : filterType.ordinal();

        dealFilter(matSrc.i(), matDst.i(), curBrightness, curContrast, curSaturation, curWarm, filterIndex);

        final Bitmap dst = Bitmap.createBitmap(matDst.h(), matDst.g(), Bitmap.Config.ARGB_8888);
        // The third argument differs from autoBeautify, which uses the two-argument form; keep it
        // if dealFilter output depends on it.
        Utils.matToBitmap(matDst, dst, true);
        matDst.c();
        matSrc.c();

        return dst;
    }


    /**
     * Each call replaces sourceMat with a new Mat without releasing the previous one.
     */
    public final void loadSource(Bitmap src) {
        sourceMat = new Mat();
        Utils.bitmapToMat(src, sourceMat);
    }


    public native void setDealType(int dealType);

    /**
     * 磨皮美白
     * */
    public native void beautySkin(long dst, long src, int skinBeautyLevel, int skinWhiteLevel, int skinRGBALevel);

    /**
     * 祛痘
     * */
    public native void acne(long src,int x, int y, int w);

    /**
     * 隆胸
     * */
    public native void breast(long scr, long result,int touchX,int touchY, int intensity, int w, int h, int beautyCount, int whiteCount);

    /**
     * 瘦脸
     * */
    public native void slimming(long src, long dst, int face_x, int face_y, int face_w, int face_h, int r_s);

    /**
     * 大眼
     * */
    public native void enlarger(long src, long dst, int eye_x, int eye_y, int r_s );

    public native void heighten(long src, long dst, int eye_x, int eye_y, int w_s, boolean bFirstInvoke);
    public native void releaseHeighten();

    /**
     * 自动化处理
     * */
    public native void dealAuto(long src, long dst, int b,int s,int f,int a,int aw);

    /**
     * 滤镜处理
     * */
    public native void dealFilter(long src, long dst, int brightness, int contrast, int saturation, int warm, int type);


    public native boolean detectFace(long MatAddrRgba, String cascadeFileName);

    public native float[] getFeatureTmp();


    public native void setFeatureTmp(final float[] feature);

    public native void resetFeatureTmp();

    public native void commitFeatureTmp();
}
