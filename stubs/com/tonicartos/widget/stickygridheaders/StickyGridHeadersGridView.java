/*
 * Stand-in for the StickyGridHeaders library's grid view (not served by a registry): a GridView;
 * the section headers are cells that the project's GridAdapter lays out a full row wide, and they
 * scroll with the grid.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StickyGridHeadersGridView extends GridView {

    /**
     * Only reported; headers never stick here, unlike the library.
     */
    private boolean headersSticky = true;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Headers scroll away with their section instead of staying on top. */
    public void a() {
        headersSticky = false;
    }

    public boolean areHeadersSticky() {
        return headersSticky;
    }
}
