package com.iflytek.facedemo.util;

/**
 * Stand-in for the iFlytek demo's face helper: whether the face SDK is usable. The SDK is not
 * available here, so it is not.
 */
public final class FaceUtil {
    public static boolean isEnable = false;

    private FaceUtil() {
    }
}
