/*
 * Stand-in for org.opencv.core.Core of org.openpnp:opencv under the names the project calls
 * (a(src) = mean, a(src, dst) = flip left to right), plus addWeighted for the graph library's stand-ins
 * and minMaxLoc/inRange/countNonZero for the tracker and stitcher stand-ins, rotate for the face
 * detector stand-in; binds to that jar's native library.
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

    /** @return min value, max value, min x, min y, max x, max y of a one-channel matrix */
    public static double[] minMaxLoc(Mat src) {
        return n_minMaxLocManual(src.nativeObj, 0);
    }

    /** Sets dst to 255 where each channel of src lies within [lower, upper], else 0. */
    public static void inRange(Mat src, d lower, d upper, Mat dst) {
        inRange_0(src.nativeObj, lower.a[0], lower.a[1], lower.a[2], lower.a[3], upper.a[0], upper.a[1], upper.a[2],
                upper.a[3], dst.nativeObj);
    }

    public static int countNonZero(Mat src) {
        return countNonZero_0(src.nativeObj);
    }

    public static void addWeighted(Mat src1, double alpha, Mat src2, double beta, double gamma, Mat dst) {
        addWeighted_1(src1.nativeObj, alpha, src2.nativeObj, beta, gamma, dst.nativeObj);
    }

    /** Turns src into dst: code 0 a quarter turn clockwise, 1 a half turn, 2 a quarter anticlockwise. */
    public static void rotate(Mat src, Mat dst, int rotateCode) {
        rotate_0(src.nativeObj, dst.nativeObj, rotateCode);
    }

    private static native double[] mean_1(long src);
    private static native double[] n_minMaxLocManual(long src, long mask);
    private static native void inRange_0(long src, double l0, double l1, double l2, double l3, double u0, double u1,
            double u2, double u3, long dst);
    private static native int countNonZero_0(long src);
    private static native void flip_0(long src, long dst, int flipCode);
    private static native void rotate_0(long src, long dst, int rotateCode);
    private static native void addWeighted_1(long src1, double alpha, long src2, double beta, double gamma, long dst);
}
