/* Stand-in: four channel values (a), as org.opencv.core.Scalar of org.openpnp:opencv. */
package org.opencv.core;

public class d {
    public double[] a;

    public d(double v0, double v1, double v2, double v3) {
        a = new double[] {v0, v1, v2, v3};
    }

    public d(double v0) {
        this(v0, 0, 0, 0);
    }

    public d() {
        this(0, 0, 0, 0);
    }

    /**
     * Null vals throw here; OpenCV's Scalar gives zeros.
     */
    d(double[] vals) {
        a = new double[4];
        System.arraycopy(vals, 0, a, 0, Math.min(4, vals.length));
    }
}
