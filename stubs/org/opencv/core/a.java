/* Stand-in: the Mat type constants of org.opencv.core.CvType under the names the project uses. */
package org.opencv.core;

public final class a {
    public static final int a = 0;
    public static final int b = 8;
    public static final int c = 16;
    public static final int d = 24;
}
