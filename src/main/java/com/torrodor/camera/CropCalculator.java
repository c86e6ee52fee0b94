/*
 * Computes the centred crop rectangle of a ratio mode on a fixed source size. setMode can be
 * called again to recompute, and the four getters return the current left, top, width and height.
 */
package com.torrodor.camera;

/**
 * The centred crop of a picture for a ratio mode "w:h" (e.g. "1:1", "4:3", "16:9"); any other
 * mode keeps the whole picture.
 */
final class CropCalculator {

    private final int sourceWidth;
    private final int sourceHeight;
    private int left;
    private int top;
    private int width;
    private int height;

    CropCalculator(int sourceWidth, int sourceHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        setMode(null);
    }

    void setMode(String mode) {
        width = sourceWidth;
        height = sourceHeight;
        // Null, or text without exactly one colon, keeps the full picture; non-numeric parts throw
        // NumberFormatException.
        String[] parts = mode == null ? new String[0] : mode.split(":");
        if (parts.length == 2) {
            int w = Integer.parseInt(parts[0].trim());
            int h = Integer.parseInt(parts[1].trim());
            // Long products compare the ratios without overflow: 4000x3000 with "1:1" gives 4000 >
            // 3000, so width becomes 3000 and left 500.
            if ((long) sourceWidth * h > (long) sourceHeight * w) {
                width = sourceHeight * w / h;
            } else {
                height = sourceWidth * h / w;
            }
        }
        left = (sourceWidth - width) / 2;
        top = (sourceHeight - height) / 2;
    }

    int left() {
        return left;
    }

    int top() {
        return top;
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }
}
