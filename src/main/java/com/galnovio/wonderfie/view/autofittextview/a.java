package com.galnovio.wonderfie.view.autofittextview;

import android.text.TextPaint;

/**
 * Text size helper under its short name; hands on to TextSizeFitter.
 */
public final class a {

    private a() {
    }

    /**
     * Gives the same result as TextSizeFitter.getMaxTextSize.
     */
    public static float a(TextPaint paint, float height) {
        return TextSizeFitter.getMaxTextSize(paint, height);
    }
}
