package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;

import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.task.ActivityArgs;

/**
 * Opens a listed book as the lists do: a book already on this device in the reader by its album
 * number, any other in its detail screen.
 */
final class BookOpener {

    /**
     * Holds only a static helper and is never instantiated.
     */
    private BookOpener() {
    }

    static void open(BaseFragment fragment, Book book) {
        Bundle extras = new Bundle();
        ActivityArgs args = new ActivityArgs();
        args.setExtras(extras);
        // Checked on each tap, so a book stored from its detail screen opens straight in the
        // reader the next time.
        if (new BookQuery().hasBook(book.getAlbumNbr())) {
            extras.putString("album_nbr", book.getAlbumNbr());
            fragment.openActivity(args, BookActivity.class);
        } else {
            // Any other book passes the whole Book, which the detail screen shows and fetches by.
            extras.putParcelable("bookExplore", book);
            fragment.openActivity(args, BookExploreDetailActivity.class);
        }
    }
}
