package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek face tracker (a native SDK that is not served): createDetector gives
 * none, which callers treat as "software face tracking not supported on this device".
 */
public abstract class FaceDetector {

    public static FaceDetector createDetector(Context context, String params) {
        return null;
    }

    /**
     * @return the tracking result for one NV21 frame
     */
    public abstract String trackNV21(byte[] nv21, int width, int height, int isAlign, int direction);
}
