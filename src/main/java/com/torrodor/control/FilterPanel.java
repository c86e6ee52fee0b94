/*
 * Shows a side panel of setting rows inside a given root view. open binds the root's child views
 * once, rebuilds the rows from the item list each time and makes the root visible, while close
 * hides it; both notify the PanelListener. populateItems and setItems both lock the item list, and
 * setItems lets old items clean up before they are dropped.
 */
package com.torrodor.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torrodor.ui.R;

import java.util.ArrayList;
import java.util.List;

public final class FilterPanel {
    /**
     * Holds its own copy of the caller's list, so later changes to that list are not seen. It also
     * serves as the lock object.
     */
    private final List<SettingItem> items = new ArrayList();
    private Context context;
    private ViewGroup rootView;
    private PanelListener panelListener;
    private LinearLayout itemContainer;
    private int panelWidth;
    public FilterPanel(Context context, ViewGroup rootView, List<SettingItem> list) {
        this.context = context;
        this.rootView = rootView;
        if(list != null) {
            this.items.addAll(list);
        }

        // The panel is 70% of the shorter screen side. For example, 1080×1920 px gives 1080 * 7 /
        // 10 = 756 px.
        this.panelWidth = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) * 7 / 10;
    }

    /**
     * Requires open to have run, since itemContainer is found there. Each item gets a 1 px divider
     * above it, including the first.
     */
    public final void populateItems() {
        this.itemContainer.removeAllViews();
        synchronized (this.items) {
            for (SettingItem item : this.items) {
                View divider = new View(this.context);
                divider.setBackgroundColor(this.context.getResources().getColor(R.b.e));
                this.itemContainer.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                this.itemContainer.addView(item.createView(this.itemContainer));
            }
        }
    }

    public final void rotateToggleIcon(int degree) {
        if(this.rootView != null) {
            this.rootView.findViewById(R.c.cl).setRotation(degree);
            // items are not rotated individually
            for (SettingItem item : this.items) {
            }
        }
    }

    public final void setPanelListener(PanelListener listener) {
        this.panelListener = listener;
    }

    /**
     * onClosed is called on each old item before the list is cleared, and a null list just empties
     * the panel. The rows on screen change only at the next populateItems.
     */
    public final void setItems(List<SettingItem> list) {
        synchronized (this.items) {
            for (SettingItem item : this.items) {
                item.onClosed();
            }

            this.items.clear();
            if (list != null) {
                this.items.addAll(list);
            }
        }

    }

    public final void open() {
        // Child views and listeners are bound only on the first open; later calls just rebuild the
        // rows and show the root.
        if(this.itemContainer == null) {

            this.itemContainer = (LinearLayout)this.rootView.findViewById(R.c.bu);
            this.rootView.findViewById(R.c.ap).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    FilterPanel.this.close();
                }
            });
            View contentView = this.rootView.findViewById(R.c.q);
            contentView.getLayoutParams().width = this.panelWidth;
            // Consuming touches on the content keeps them from reaching the root listener, which
            // closes the panel on any touch outside the content.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            this.rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    FilterPanel.this.close();
                    return true;
                }
            });
        }

        this.populateItems();
        this.rootView.setVisibility(View.VISIBLE);
        if(this.panelListener != null) {
            this.panelListener.onOpened();
        }

    }

    public final void close() {
        // The listener is notified even if the panel was already hidden.
        this.rootView.setVisibility(View.GONE);
        if(this.panelListener != null) {
            this.panelListener.onClosed();
        }

    }

    public final boolean isOpen() {
        return this.rootView != null && this.rootView.getVisibility() == View.VISIBLE;
    }

    public interface PanelListener {
        void onOpened();

        void onClosed();
    }
}
