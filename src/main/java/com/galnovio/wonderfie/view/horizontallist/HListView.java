package com.galnovio.wonderfie.view.horizontallist;

import android.content.Context;
import android.util.AttributeSet;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal list: the adapter's views side by side in a scrolling row, rebuilt when the
 * adapter's data changes.
 */
public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout row;
    private ListAdapter adapter;
    private OnItemClickListener listener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    private int itemBackground;

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the scrollbar is hidden; scrolling still works.
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is the scroll view's one child, and all items go into it.
        addView(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the old adapter's changes from rebuilding this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        // Rebuilds, so items already shown get the new listener.
        fill();
    }

    /** The list's background colour. */
    public void h(int color) {
        setBackgroundColor(color);
    }

    /** The items' background. */
    public void a(int resId) {
        // Used only at the next rebuild; 0 leaves items with their own background.
        itemBackground = resId;
    }

    /** Taps on items go to the platform's item click listener (no parent view is handed on). */
    public void a(final android.widget.AdapterView.OnItemClickListener clickListener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, int position) {
                // Gives the position as the id too.
                clickListener.onItemClick(null, row.getChildAt(position), position, position);
            }
        });
    }

    /** Scrolls so the item is at the left edge. */
    public void scrollToItem(int position) {
        if (position >= 0 && position < row.getChildCount()) {
            // Before layout, the item's left edge is 0, so nothing scrolls.
            scrollTo(row.getChildAt(position).getLeft(), 0);
        }
    }

    private void fill() {
        // Every rebuild makes all views anew, with no view passed to the adapter to reuse.
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click listener keeps its own copy of the position.
            final int position = i;
            View item = adapter.getView(i, null, row);
            if (itemBackground != 0) {
                item.setBackgroundResource(itemBackground);
            }
            // items may take their own taps (the font and colour lists) when no listener is set
            if (listener != null) {
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(HListView.this, position);
                    }
                });
            }
            row.addView(item);
        }
    }
}
