package com.torrodor.control;

import android.view.View;

/**
 * When the option strip gets its width, the options are laid out again so their spacing and
 * scroll position can use it.
 */
final class GimbalStatusHelper$7 implements View.OnLayoutChangeListener {
    final GimbalStatusHelper helper;

    GimbalStatusHelper$7(GimbalStatusHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a width change counts, and only while the strip is visible.
        if (right - left != oldRight - oldLeft && helper.optionScroll.getVisibility() == View.VISIBLE) {
            // Posted, so the refresh runs after the current layout pass rather than within it.
            view.post(new Runnable() {
                @Override
                public void run() {
                    helper.refreshOptionList();
                }
            });
        }
    }
}
