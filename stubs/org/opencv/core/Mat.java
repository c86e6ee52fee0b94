/*
 * Stand-in for org.opencv.core.Mat under the member names the project calls (i() = native address,
 * a()/h() = columns, d()/g() = rows, c() = release, e() = size, b() = empty, a(bytes) = put,
 * a_4 = native address). It takes the
 * place of the Mat class of org.openpnp:opencv and binds to the same native library, so the other
 * classes of that jar (Imgcodecs ...) keep working with it.
 */
package org.opencv.core;

/**
 * Unlike OpenCV's Mat, which frees its native object in finalize, this class has no finalizer;
 * only release frees the data.
 */
public class Mat {

    public final long nativeObj;
    public final long a_4;

    public Mat(long addr) {
        if (addr == 0) {
            throw new UnsupportedOperationException("Native object address is NULL");
        }
        nativeObj = addr;
        a_4 = addr;
    }

    public Mat() {
        this(n_Mat());
    }

    public Mat(int rows, int cols, int type) {
        this(n_Mat(rows, cols, type));
    }

    public Mat(e size, int type, d s) {
        this(n_Mat(size.a, size.b, type, s.a[0], s.a[1], s.a[2], s.a[3]));
    }

    public final long i() {
        return nativeObj;
    }

    public final long getNativeObjAddr() {
        return nativeObj;
    }

    public final int rows() {
        return n_rows(nativeObj);
    }

    public final int cols() {
        return n_cols(nativeObj);
    }

    public final int a() {
        return cols();
    }

    public final int h() {
        return cols();
    }

    public final int d() {
        return rows();
    }

    public final int g() {
        return rows();
    }

    public final e e() {
        double[] wh = n_size(nativeObj);
        return new e(wh[0], wh[1]);
    }

    public final void c() {
        release();
    }

    public final void release() {
        n_release(nativeObj);
    }

    public final int type() {
        return n_type(nativeObj);
    }

    public final int channels() {
        return n_channels(nativeObj);
    }

    public final boolean empty() {
        return n_empty(nativeObj);
    }

    public final boolean b() {
        return empty();
    }

    /** Copies the bytes in from the first element on. */
    public final int a(byte[] data) {
        return put(0, 0, data);
    }

    public final void create(int rows, int cols, int type) {
        n_create(nativeObj, rows, cols, type);
    }

    public final void copyTo(Mat m) {
        n_copyTo(nativeObj, m.nativeObj);
    }

    public final void convertTo(Mat m, int rtype, double alpha, double beta) {
        n_convertTo(nativeObj, m.nativeObj, rtype, alpha, beta);
    }

    public final void setTo(d s) {
        n_setTo(nativeObj, s.a[0], s.a[1], s.a[2], s.a[3]);
    }

    /** The part of rows [rowStart, rowEnd) and columns [colStart, colEnd), sharing the data. */
    public final Mat submat(int rowStart, int rowEnd, int colStart, int colEnd) {
        return new Mat(n_submat_rr(nativeObj, rowStart, rowEnd, colStart, colEnd));
    }

    /**
     * None of these put and get overloads checks the Mat's depth or that the array length is a
     * multiple of its channels, unlike OpenCV's Mat, which throws UnsupportedOperationException.
     */
    public final int put(int row, int col, int[] data) {
        return nPutI(nativeObj, row, col, data.length, data);
    }

    public final int put(int row, int col, byte[] data) {
        return nPutB(nativeObj, row, col, data.length, data);
    }

    public final int get(int row, int col, byte[] data) {
        return nGetB(nativeObj, row, col, data.length, data);
    }

    public final int get(int row, int col, int[] data) {
        return nGetI(nativeObj, row, col, data.length, data);
    }

    private static native long n_Mat();
    private static native long n_Mat(int rows, int cols, int type);
    private static native long n_Mat(double w, double h, int type, double v0, double v1, double v2, double v3);
    private static native int n_rows(long self);
    private static native int n_cols(long self);
    private static native double[] n_size(long self);
    private static native void n_release(long self);
    private static native int n_type(long self);
    private static native int n_channels(long self);
    private static native boolean n_empty(long self);
    private static native void n_create(long self, int rows, int cols, int type);
    private static native void n_copyTo(long self, long m);
    private static native void n_convertTo(long self, long m, int rtype, double alpha, double beta);
    private static native long n_setTo(long self, double v0, double v1, double v2, double v3);
    private static native long n_submat_rr(long self, int rowStart, int rowEnd, int colStart, int colEnd);
    private static native int nPutI(long self, int row, int col, int count, int[] data);
    private static native int nPutB(long self, int row, int col, int count, byte[] data);
    private static native int nGetB(long self, int row, int col, int count, byte[] vals);
    private static native int nGetI(long self, int row, int col, int count, int[] vals);
}
