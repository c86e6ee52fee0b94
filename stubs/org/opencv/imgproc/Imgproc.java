/*
 * Stand-in for org.opencv.imgproc.Imgproc of org.openpnp:opencv under the names the project calls
 * (a(src, dst, code) = colour conversion, a(src, dst, size) = resize), plus the filters the
 * graph library's stand-ins use; it binds to that jar's native library.
 */
package org.opencv.imgproc;

import org.opencv.core.Mat;
import org.opencv.core.c;
import org.opencv.core.e;

public class Imgproc {

    public static final int GC_INIT_WITH_RECT = 0;
    public static final int GC_INIT_WITH_MASK = 1;

    public static void a(Mat src, Mat dst, int code) {
        cvtColor_1(src.nativeObj, dst.nativeObj, code);
    }

    public static void a(Mat src, Mat dst, e dsize) {
        resize_3(src.nativeObj, dst.nativeObj, dsize.a, dsize.b);
    }

    public static void GaussianBlur(Mat src, Mat dst, e ksize, double sigmaX) {
        GaussianBlur_2(src.nativeObj, dst.nativeObj, ksize.a, ksize.b, sigmaX);
    }

    public static void bilateralFilter(Mat src, Mat dst, int d, double sigmaColor, double sigmaSpace) {
        bilateralFilter_1(src.nativeObj, dst.nativeObj, d, sigmaColor, sigmaSpace);
    }

    public static void grabCut(Mat img, Mat mask, c rect, Mat bgdModel, Mat fgdModel, int iterCount, int mode) {
        grabCut_0(img.nativeObj, mask.nativeObj, rect.a, rect.b, rect.c, rect.d, bgdModel.nativeObj,
                fgdModel.nativeObj, iterCount, mode);
    }

    private static native void cvtColor_1(long src, long dst, int code);
    private static native void resize_3(long src, long dst, double w, double h);
    private static native void GaussianBlur_2(long src, long dst, double kw, double kh, double sigmaX);
    private static native void bilateralFilter_1(long src, long dst, int d, double sigmaColor, double sigmaSpace);
    private static native void grabCut_0(long img, long mask, int x, int y, int w, int h, long bgd, long fgd, int iter, int mode);
}
