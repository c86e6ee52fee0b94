package com.iflytek.facedemo.util;

import com.galnovio.graphlibray.GraphLib;

/**
 * Stand-in for the iFlytek demo's face helper: whether the face SDK is usable. The stand-in
 * detector (com.iflytek.cloud.FaceDetector) hands on to OpenCV, so it can be made where OpenCV's
 * native library loads.
 */
public final class FaceUtil {
    public static boolean isEnable = loadsOpenCv();

    private FaceUtil() {
    }

    private static boolean loadsOpenCv() {
        try {
            GraphLib.getInstance().init();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
