package com.iflytek.cloud;

import android.content.Context;
import android.graphics.Rect;

import com.galnovio.graphlibray.jni.FaceDetector2;
import com.iflytek.facedemo.util.FaceUtil;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.b;
import org.opencv.core.c;
import org.opencv.core.e;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Stand-in for the iFlytek face tracker (a native SDK that is not served): it hands each frame to
 * OpenCV's cascade detector with the frontal-face cascade the app ships, loaded the way the graph
 * library's face detection loads it. createDetector gives none where that can't be had, which
 * callers treat as "software face tracking not supported on this device".
 */
public class FaceDetector {

    private final CascadeClassifier cascade;

    private FaceDetector(CascadeClassifier cascade) {
        this.cascade = cascade;
    }

    public static FaceDetector createDetector(Context context, String params) {
        if (!FaceUtil.isEnable) {
            return null;
        }
        CascadeClassifier cascade = FaceDetector2.loadCascade(context);
        return cascade.a() ? null : new FaceDetector(cascade);
    }

    /**
     * Finds the faces in the frame's brightness plane turned by direction quarter turns clockwise
     * (the turn that stands the faces upright), at least a tenth of the frame's short side.
     *
     * @return one line per face, its bounds in the frame's coordinates in Rect's flattened form
     * ("left top right bottom"); empty when there is none
     */
    public String trackNV21(byte[] nv21, int width, int height, int isAlign, int direction) {
        Mat frame = new Mat(height, width, 0);
        // the NV21 frame starts with its width x height brightness bytes, the rest is not copied
        frame.a(nv21);
        Mat upright = frame;
        if (direction != 0) {
            upright = new Mat();
            Core.rotate(frame, upright, direction - 1);
        }
        b found = new b();
        int minSize = Math.min(width, height) / 10;
        cascade.detectMultiScale(upright, found, new e(minSize, minSize), new e());
        StringBuilder result = new StringBuilder();
        for (c r : found.j()) {
            Rect face = new Rect(r.a, r.b, r.a + r.c, r.b + r.d);
            // each quarter turn undone: a point x, y of an image w wide came from y, w - x
            int w = upright.cols();
            int h = upright.rows();
            for (int turn = 0; turn < direction; turn++) {
                face.set(face.top, w - face.right, face.bottom, w - face.left);
                int t = w;
                w = h;
                h = t;
            }
            result.append(face.flattenToString()).append('\n');
        }
        found.c();
        upright.c();
        frame.c();
        return result.toString();
    }
}
