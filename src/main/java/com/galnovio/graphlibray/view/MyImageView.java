/*
 * Dims the image to half opacity while the view is pressed and restores full opacity on release.
 */
package com.galnovio.graphlibray.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that dims while pressed.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha is set on every pressed-state change, which overrides any alpha set elsewhere.
        setAlpha(pressed ? 0.5f : 1f);
    }
}
