package com.galnovio.wonderfie.image;

/**
 * Fetches pushed messages in place of ApnDelegate's own fetch thread, when one is set there.
 */
public interface MessageSyncer {

    /**
     * Does one fetch; any result handling is up to the implementation.
     */
    void sync();
}
