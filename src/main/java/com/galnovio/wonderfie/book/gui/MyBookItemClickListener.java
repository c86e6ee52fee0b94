package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.source.mag.MagazineTemplateActivity;
import com.galnovio.wonderfie.task.ActivityArgs;

/**
 * A tap on the shelf: while books are being picked it picks or drops the book, else it opens the
 * book in the reader (the add cell opens the magazine templates, whose pick opens the photo
 * picker that makes a new book).
 */
final class MyBookItemClickListener implements AdapterView.OnItemClickListener {

    private final MyBookFragment fragment;

    MyBookItemClickListener(MyBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before the adapter exists do nothing.
        if (fragment.adapter == null) {
            return;
        }
        // The add cell is checked first, so it opens the templates even while books are being
        // picked.
        if (fragment.adapter.isAddCell(position)) {
            fragment.openActivity(MagazineTemplateActivity.class);
            return;
        }
        // Mode 0 is browsing. In any other mode the tap picks or drops the book, and the change
        // listener is told.
        if (fragment.adapter.getMode() != 0) {
            fragment.adapter.toggle(position);
            if (fragment.changeListener != null) {
                fragment.changeListener.onAction(null);
            }
            return;
        }
        MyBook book = (MyBook) fragment.adapter.getItem(position);
        Bundle extras = new Bundle();
        // The reader opens the book by its sequence number.
        extras.putInt("album_seq", book.getSeq());
        ActivityArgs args = new ActivityArgs();
        args.setExtras(extras);
        fragment.openActivity(args, BookActivity.class);
    }
}
