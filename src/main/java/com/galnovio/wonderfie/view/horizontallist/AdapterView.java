package com.galnovio.wonderfie.view.horizontallist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling view of an adapter's items that reports taps on them.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    /** Hears which item was tapped. */
    public interface OnItemClickListener {
        /**
         * position is the item's index in the adapter.
         */
        void onItemClick(AdapterView<?> parent, int position);
    }

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the shown items from the adapter.
     */
    public abstract void setAdapter(T adapter);

    public abstract T getAdapter();
}
