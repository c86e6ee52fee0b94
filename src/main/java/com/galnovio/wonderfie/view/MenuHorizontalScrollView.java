/*
 * Passes each horizontal scroll change to one optional listener, after the base class has handled
 * it. The vertical values are dropped, since only sideways movement is reported.
 */
package com.galnovio.wonderfie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal menu strip that tells a listener when it scrolls.
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onScrollChanged(int x, int oldX);
    }

    private ScrollListener scrollListener;

    public MenuHorizontalScrollView(Context context) {
        super(context);
    }

    public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new and old x offsets are passed; a listener can compare them to tell the
            // scroll direction.
            scrollListener.onScrollChanged(l, oldl);
        }
    }
}
