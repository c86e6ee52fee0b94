package com.galnovio.wonderfie.gui;

import com.galnovio.wonderfie.view.BubbleLinearLayout;
import com.galnovio.wonderfie.view.MenuHorizontalScrollView;

/**
 * Keeps the bubble's pointer under the open tab while the PicBot menu scrolls.
 */
final class EditMenuScrollListener implements MenuHorizontalScrollView.ScrollListener {

    private final EditActivity activity;

    EditMenuScrollListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(int x, int oldX) {
        // Only a BubbleLinearLayout container moves its bubble. Any other container ignores the
        // scroll, and x and oldX are not used.
        if (activity.bubbleContainer instanceof BubbleLinearLayout) {
            ((BubbleLinearLayout) activity.bubbleContainer).updateBubble();
        }
    }
}
