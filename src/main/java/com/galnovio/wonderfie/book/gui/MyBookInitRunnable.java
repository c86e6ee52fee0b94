package com.galnovio.wonderfie.book.gui;

/**
 * The shelf's first load, once laid out.
 */
final class MyBookInitRunnable implements Runnable {

    private final MyBookFragment fragment;

    MyBookInitRunnable(MyBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Uses the fragment's own refresh, so the first load matches a later reload.
        fragment.refresh();
    }
}
