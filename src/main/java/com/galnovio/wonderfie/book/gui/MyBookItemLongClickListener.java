/*
 * Handles a long press on the shelf grid. It switches the adapter into mode 1, toggles the pressed
 * book and notifies changeListener so the picking state is shown.
 */
package com.galnovio.wonderfie.book.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on the shelf starts picking books, with the pressed book picked.
 */
final class MyBookItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final MyBookFragment fragment;

    MyBookItemLongClickListener(MyBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for the add cell, or when there is no adapter, leaves the press
        // unconsumed, so no picking starts.
        if (fragment.adapter == null || fragment.adapter.isAddCell(position)) {
            return false;
        }
        fragment.adapter.setMode(1);
        fragment.adapter.toggle(position);
        if (fragment.changeListener != null) {
            fragment.changeListener.onAction(null);
        }
        return true;
    }
}
