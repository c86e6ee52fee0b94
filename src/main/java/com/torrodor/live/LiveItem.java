package com.torrodor.live;

/**
 * A reaction queued to be shown over a live broadcast.
 */
public final class LiveItem {
    /**
     * Set once and the class is final, so a queued reaction never changes.
     */
    private final String text;

    public LiveItem(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
