/*
 * Finds faces in a Bitmap with an OpenCV cascade classifier and picks the one covering the largest
 * area. findLargestFace sizes the detection to a tenth of the bitmap's shorter side and takes
 * candidates from detectFaces, which gets its classifier from loadCascade. loadCascade copies the
 * cascade file from assets into the app files directory on first use. Any exception during
 * detection is caught and yields an empty list, which makes findLargestFace return null.
 */
package com.galnovio.graphlibray.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galnovio.graphlibray.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.c;
import org.opencv.core.e;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * 人脸侦测
 */
public final class FaceDetector2 extends JniBase {

    /**
     * 检测人脸矩形
     * @param ctx : Context
     * @param srcBitmap : 传入待检测的位图
     * @return 返回人脸最大面积矩形
     */
    public static Rect findLargestFace(Context ctx, Bitmap srcBitmap) {
        // The size is a tenth of the shorter side, truncated: a 1080x1920 bitmap gives 108.
        List<Rect> allRect = detectFaces(ctx, srcBitmap, (int)(Math.min(srcBitmap.getWidth(), srcBitmap.getHeight()) * 0.1));
        if(allRect.size() == 0)
            return null;
        Rect largestRect = allRect.get(0);
        int maxValue = largestRect.width() * largestRect.height();
        int count = allRect.size();
        // Compares areas by width times height and replaces the best only on a strictly larger
        // area, so on ties the earlier rectangle wins.
        for(int i = 1; i < count; i++) {
            Rect r = allRect.get(i);
            int rValue = r.width() * r.height();
            if(rValue > maxValue) {
                largestRect = r;
                maxValue = rValue;
            }
        }
        return largestRect;
    }

    private static List<Rect> detectFaces(Context ctx, Bitmap srcBitmap, int minSize) {
        List<Rect> faces = new ArrayList<Rect>();
        try {
            CascadeClassifier faceDetector = loadCascade(ctx);
            // Detection runs only when a() is false on the loaded classifier; otherwise the list
            // stays empty.
            if(!faceDetector.a()) {
                Mat imageMat = new Mat();
                Mat grayMat = new Mat();
                org.opencv.core.b faceDetection = new org.opencv.core.b();
                Utils.bitmapToMat(srcBitmap, imageMat);
                // 11: RGBA to gray
                Imgproc.a(imageMat, grayMat, 11);
                // minsize: minimum possible face size. Faces smaller than that are ignored.
                faceDetector.detectMultiScale(grayMat, faceDetection, new e(minSize, minSize), new e());
                for(c r : faceDetection.j()) {
                    faces.add(new Rect(r.a, r.b, r.a + r.c, r.b + r.d));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return faces;
    }

    /**
     * The frontal-face cascade (OpenCV loaded by JniBase). The cascade file is copied from assets
     * once into the app files directory and reused on later calls.
     */
    public static CascadeClassifier loadCascade(Context ctx) {
        String path = ctx.getFilesDir() + "/FaceDetect/";
        File f = new File(path, "lbpcascade_frontalface.xml");
        // The asset is copied only when the file is missing, so a file already in place is reused
        // as it is; a new classifier is still built on every call.
        if(!f.exists()) {
            BitmapUtils.copyAssetFile(ctx, "lbpcascade_frontalface.xml", path, "lbpcascade_frontalface.xml");
        }
        return new CascadeClassifier(f.getAbsolutePath());
    }
}
