package com.galnovio.wonderfie.tracker;

/**
 * Remembers that a local book was changed since the last look.
 */
public final class BookChangeTracker {

    private static long lastChange;

    private BookChangeTracker() {
    }

    public static synchronized void markChanged() {
        lastChange = System.currentTimeMillis();
    }
}
