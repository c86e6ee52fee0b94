/*
 * Stand-in for org.opencv.objdetect.CascadeClassifier of org.openpnp:opencv under the names the
 * project calls (a() = empty); binds to that jar's native library.
 */
package org.opencv.objdetect;

import org.opencv.core.Mat;
import org.opencv.core.b;
import org.opencv.core.e;

public class CascadeClassifier {

    protected final long nativeObj;

    public CascadeClassifier(String filename) {
        nativeObj = CascadeClassifier_1(filename);
    }

    public boolean a() {
        return empty_0(nativeObj);
    }

    public void detectMultiScale(Mat image, b objects, e minSize, e maxSize) {
        // Scale factor 1.1, three neighbours and zero flags are fixed here, matching OpenCV's
        // defaults, whereas the library lets callers pass them.
        detectMultiScale_0(nativeObj, image.nativeObj, objects.nativeObj, 1.1, 3, 0, minSize.a, minSize.b, maxSize.a, maxSize.b);
    }

    private static native long CascadeClassifier_1(String filename);
    private static native boolean empty_0(long self);
    private static native void detectMultiScale_0(long self, long image, long objects, double scaleFactor, int minNeighbors, int flags, double minW, double minH, double maxW, double maxH);
}
