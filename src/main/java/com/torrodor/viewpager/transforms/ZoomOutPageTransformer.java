package com.torrodor.viewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they move off centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Off-screen pages are only hidden; their scale and shift stay as they were.
        if (position < -1f || position > 1f) {
            page.setAlpha(0f);
            return;
        }
        // Floors at 0.85 from 0.15 off centre on. Example: at 0.1, scale is 0.9 and alpha about
        // 0.67.
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        // Pulls the shrunken page back towards the centre so that pages keep touching.
        float margin = page.getWidth() * (1f - scale) / 2f;
        // Pages left of centre shift right, pages right of centre shift left.
        page.setTranslationX(position < 0 ? margin : -margin);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
    }
}
