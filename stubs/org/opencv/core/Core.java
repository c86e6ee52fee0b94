/*
 * Stand-in for org.opencv.core.Core of org.openpnp:opencv under the names the project calls
 * (a(src) = mean, a(src, dst) = flip left to right), plus addWeighted for the graph library's stand-ins; binds to that jar's
 * native library.
 */
package org.opencv.core;

public class Core {

    public static final String NATIVE_LIBRARY_NAME = "opencv_java490";

    public static d a(Mat src) {
        return new d(mean_1(src.nativeObj));
    }

    /** Mirrors src left to right into dst (flip code 1). */
    public static void a(Mat src, Mat dst) {
        flip_0(src.nativeObj, dst.nativeObj, 1);
    }

    public static void addWeighted(Mat src1, double alpha, Mat src2, double beta, double gamma, Mat dst) {
        addWeighted_1(src1.nativeObj, alpha, src2.nativeObj, beta, gamma, dst.nativeObj);
    }

    private static native double[] mean_1(long src);
    private static native void flip_0(long src, long dst, int flipCode);
    private static native void addWeighted_1(long src1, double alpha, long src2, double beta, double gamma, long dst);
}
