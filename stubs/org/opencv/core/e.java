/* Stand-in: a width (a) and height (b), as org.opencv.core.Size of org.openpnp:opencv. */
package org.opencv.core;

public class e {
    public double a;
    public double b;

    public e(double width, double height) {
        a = width;
        b = height;
    }

    public e() {
        this(0, 0);
    }
}
