/*
 * Shows ListItem titles, puts a check drawable on the row whose item id equals the selected id,
 * and disables the rows whose item is disabled.
 */
package com.torrodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrodor.control.ListItem;
import com.torrodor.ui.R;

import java.util.ArrayList;
import java.util.List;

public final class SingleChoiceAdapter extends BaseAdapter {
    private Context context;
    private List<ListItem> items;
    /**
     * Compared with ListItem ids, not with list positions. If no item has this id, no row is
     * checked.
     */
    private int selected = 1;

    public SingleChoiceAdapter(Context context, List<ListItem> itemList) {
        this.context = context;
        // Copied, so later changes to the caller's list do not change the rows.
        this.items = new ArrayList<>(itemList);
    }

    public final void setSelected(int id) {
        this.selected = id;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int position) {
        return this.items.get(position);
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = (ListItem) getItem(position);
        TextView textView;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.d.m, parent, false);
            textView = (TextView) convertView.findViewById(R.c.de);
            // The tag holds the TextView itself, so a recycled row needs no further lookup.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(item.getTitle());
        if (this.selected == item.getId()) {
            // The check sits at the right end of the text. Other rows clear it, since a recycled
            // row may still carry one.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.context.getResources().getDrawable(R.drawable.allproj_check1), null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        convertView.setEnabled(item.isEnabled());
        return convertView;
    }
}
