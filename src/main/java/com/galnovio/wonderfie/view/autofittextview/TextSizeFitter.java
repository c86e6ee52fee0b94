package com.galnovio.wonderfie.view.autofittextview;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Finds the largest text size at which a text fits a box.
 */
public final class TextSizeFitter {

    private TextSizeFitter() {
    }

    /** @return the largest size (px) whose line height fits the height */
    public static float getMaxTextSize(TextPaint paint, float height) {
        TextPaint probe = new TextPaint(paint);
        // Measures the line height at 100 px and scales it linearly. For example, a line height of
        // 117 at 100 px and a height of 58.5 give 50 px.
        probe.setTextSize(100f);
        TextPaint.FontMetrics metrics = probe.getFontMetrics();
        float lineHeight = metrics.bottom - metrics.top;
        // When the font reports no line height, the height itself is returned.
        return lineHeight <= 0 ? height : height * 100f / lineHeight;
    }

    /**
     * @return the largest size (px) between low and high at which the text takes at most maxLines
     * lines of the width, found by halving until the step is below precision
     */
    public static float getFitTextSize(CharSequence text, TextPaint paint, float width, int maxLines,
                                       float low, float high, float precision, DisplayMetrics metrics) {
        // Each probe changes this copy's size, so the caller's paint keeps its own.
        TextPaint probe = new TextPaint(paint);
        // When the largest size fits, no search is made.
        if (fits(text, probe, width, maxLines, high, metrics)) {
            return high;
        }
        // low is taken to fit without being tested, and high does not fit. From 1 to 41 with
        // precision 0.5, seven halvings are needed, since 40 / 128 < 0.5.
        while (high - low > precision) {
            float mid = (low + high) / 2;
            if (fits(text, probe, width, maxLines, mid, metrics)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private static boolean fits(CharSequence text, TextPaint paint, float width, int maxLines, float size,
                                DisplayMetrics metrics) {
        // With COMPLEX_UNIT_PX, applyDimension returns the size unchanged.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, metrics));
        if (maxLines == 1) {
            // One line is measured as a single run, with no wrapping.
            return paint.measureText(text, 0, text.length()) <= width;
        }
        // More lines: the text is wrapped at the width, cut down to whole pixels, and the lines
        // are counted.
        StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        return layout.getLineCount() <= maxLines;
    }
}
