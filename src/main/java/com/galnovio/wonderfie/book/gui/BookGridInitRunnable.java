package com.galnovio.wonderfie.book.gui;

/**
 * The first load of BookGridFragment, once laid out.
 */
final class BookGridInitRunnable implements Runnable {

    private final BookGridFragment fragment;

    BookGridInitRunnable(BookGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // No pull started this load, so the spinner is shown here; the result listener turns it
        // off.
        fragment.refreshLayout.setRefreshing(true);
        fragment.loadBooks(true, false);
    }
}
