/*
 * Runs GraphLib's init once when any subclass first loads, and releaseMat tolerates null.
 */
package com.galnovio.graphlibray.jni;

import com.galnovio.graphlibray.GraphLib;

import org.opencv.core.Mat;

/**
 * jni基类
 * */
public class JniBase {

    static {
		GraphLib.getInstance().init();
    }


    public static void releaseMat(Mat m) {
        if(m != null)
            m.c();
    }
}
