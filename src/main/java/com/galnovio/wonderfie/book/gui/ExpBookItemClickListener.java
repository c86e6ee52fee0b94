/*
 * Opens the tapped book of the explore grid through BookOpener.
 */
package com.galnovio.wonderfie.book.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a book of ExpBookListFragment opens it.
 */
final class ExpBookItemClickListener implements AdapterView.OnItemClickListener {

    private final ExpBookListFragment fragment;

    ExpBookItemClickListener(ExpBookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position at or beyond books.size() is ignored, so get never throws
        // IndexOutOfBoundsException.
        if (position < fragment.books.size()) {
            BookOpener.open(fragment, fragment.books.get(position));
        }
    }
}
