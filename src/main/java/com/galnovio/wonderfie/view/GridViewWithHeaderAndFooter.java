package com.galnovio.wonderfie.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the served grid with header and footer rows.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    /**
     * Each constructor only passes its arguments to the library grid.
     */
    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
