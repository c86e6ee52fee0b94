/*
 * Stand-in for org.opencv.imgproc.Imgproc of org.openpnp:opencv under the names the project calls
 * (a(src, dst, code) = colour conversion, a(src, dst, size) = resize), plus the filters the
 * graph library's stand-ins use and the template match the tracker and stitcher stand-ins use; it binds to that jar's native library.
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

    /** Slides templ over image and writes the match score of each place into result. */
    public static void matchTemplate(Mat image, Mat templ, Mat result, int method) {
        matchTemplate_1(image.nativeObj, templ.nativeObj, result.nativeObj, method);
    }

    /** @return x, y, width, height of the non-zero pixels of a one-channel image */
    public static c boundingRect(Mat array) {
        double[] r = boundingRect_0(array.nativeObj);
        return new c((int) r[0], (int) r[1], (int) r[2], (int) r[3]);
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

    private static native void matchTemplate_1(long image, long templ, long result, int method);
    private static native double[] boundingRect_0(long array);
    private static native void cvtColor_1(long src, long dst, int code);
    private static native void resize_3(long src, long dst, double w, double h);
    private static native void GaussianBlur_2(long src, long dst, double kw, double kh, double sigmaX);
    private static native void bilateralFilter_1(long src, long dst, int d, double sigmaColor, double sigmaSpace);
    private static native void grabCut_0(long img, long mask, int x, int y, int w, int h, long bgd, long fgd, int iter, int mode);
}
