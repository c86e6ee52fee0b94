/* Stand-in: a Mat of rectangles (4 ints each), as org.opencv.core.MatOfRect; j() lists them. */
package org.opencv.core;

public class b extends Mat {

    public b() {
        super();
    }

    public c[] j() {
        // Counts elements without MatOfRect's four-int-channel check, which throws.
        int n = rows() * cols();
        c[] out = new c[n];
        if (n == 0) {
            return out;
        }
        int[] v = new int[n * 4];
        get(0, 0, v);
        for (int i = 0; i < n; i++) {
            out[i] = new c(v[i * 4], v[i * 4 + 1], v[i * 4 + 2], v[i * 4 + 3]);
        }
        return out;
    }
}
