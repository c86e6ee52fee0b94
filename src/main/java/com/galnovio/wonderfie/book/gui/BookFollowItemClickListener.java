/*
 * Routes a tap on the follow feed to BookOpener with the book at that position.
 */
package com.galnovio.wonderfie.book.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a book of BookFollowFragment opens it.
 */
final class BookFollowItemClickListener implements AdapterView.OnItemClickListener {

    private final BookFollowFragment fragment;

    BookFollowItemClickListener(BookFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list's size are ignored, so books is never indexed out of
        // range.
        if (position < fragment.books.size()) {
            BookOpener.open(fragment, fragment.books.get(position));
        }
    }
}
