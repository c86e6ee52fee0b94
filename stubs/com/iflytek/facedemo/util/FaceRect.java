package com.iflytek.facedemo.util;

import android.graphics.Rect;

/**
 * Stand-in for the iFlytek demo's face result: the face's bounds in the frame.
 */
public class FaceRect {
    public Rect bound = new Rect();
}
