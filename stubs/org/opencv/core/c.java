/* Stand-in: x (a), y (b), width (c), height (d), as org.opencv.core.Rect of org.openpnp:opencv. */
package org.opencv.core;

public class c {
    public int a;
    public int b;
    public int c;
    public int d;

    public c(int x, int y, int width, int height) {
        a = x;
        b = y;
        c = width;
        d = height;
    }
}
