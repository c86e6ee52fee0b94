/*
 * Shows a dismissible list of options inside a parent ViewGroup. The setters only store the title,
 * message, item layout, items and listener. show() inflates and attaches the root view once, then
 * on every call refreshes the texts and rebuilds one row per item. Tapping a row hides the panel
 * and passes the item's name to the listener, while the close button or the background only hides
 * it. The item list is guarded by synchronizing on it, so setItems and clear cannot interleave
 * with the row loop in show().
 */
package com.torrodor.gui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrodor.ui.R;

import java.util.ArrayList;
import java.util.List;

public final class OptionPanel {

    private final ArrayList<Item> items = new ArrayList<Item>();

    private View rootView;

    private TextView titleView;
    private TextView messageView;
    SelectListener listener;
    private String title;

    private String message;
    private LinearLayout itemContainer;
    private int layoutRes;
    private Context context;

    private ViewGroup parent;

    public OptionPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    /**
     * Resets the stored settings only; views already shown keep their content until the next
     * show().
     */
    public final void clear() {
        title = null;
        message = null;
        layoutRes = 0;
        listener = null;
        synchronized (items) {
            items.clear();
        }
    }

    public final void setLayoutRes(int num) {
        layoutRes = num;
    }

    public final void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * The caller's elements are copied into the internal list, so later changes to the caller's
     * list do not reach the panel.
     */
    public final void setItems(List<Item> items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public final void show() {
        // The root is created and added to the parent only once; later calls reuse it and only
        // refresh its content.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.option_panel, parent, false);

            parent.addView(rootView);

            titleView = (TextView) rootView.findViewById(android.R.id.title);
            messageView = (TextView) rootView.findViewById(android.R.id.text1);

            rootView.findViewById(R.id.option_close).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            rootView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            itemContainer = (LinearLayout) rootView.findViewById(R.id.option_items);
        }

        // A null or empty title leaves the title view blank instead of showing the previous text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        else {
            titleView.setText("");
        }

        // With no message the text view is removed from layout, so it takes no space.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        }

        // Rows are rebuilt from scratch on each show(), so repeated calls do not add duplicates.
        itemContainer.removeAllViews();

        synchronized (items) {
            // a layout resource of 0 means the default item layout
            final int layoutNum = layoutRes == 0 ? R.layout.option_item : layoutRes;
            for (final Item item : items) {
                final View layout = LayoutInflater.from(context).inflate(layoutNum, itemContainer, false);

                final TextView textView = (TextView) layout.findViewById(android.R.id.text1);
                textView.setText(item.label);
                layout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Hiding before notifying means a listener that calls show() again ends
                        // with the panel visible.
                        hide();
                        if (listener != null) {
                            listener.onSelect(item.name);
                        }
                    }
                });
                itemContainer.addView(layout);
            }
        }

        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * name is the value handed to onSelect, and label is the text shown in the row.
     */
    public static final class Item {

        String name;
        String label;

        public Item(final String name,final String label) {
            this.name = name;
            this.label = label;
        }
    }

    public interface SelectListener {

        void onSelect(String name);
    }
}
