package com.galnovio.wonderfie.tracker;

/**
 * Told that a local book was changed; nothing in this app looks back at it.
 */
public final class BookChangeTracker {

    private BookChangeTracker() {
    }

    /**
     * Empty body: calling it has no effect.
     */
    public static void markChanged() {
    }
}
