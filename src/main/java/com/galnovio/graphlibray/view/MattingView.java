package com.galnovio.graphlibray.view;

/**
 * What the cut-out views tell their screen about the user's strokes.
 */
public final class MattingView {

    private MattingView() {
    }

    /**
     * Hears when a stroke starts and ends.
     */
    public interface TouchListener {
        /**
         * Called when a stroke begins; onTouchEnd follows when it ends.
         */
        void onTouchStart();

        void onTouchEnd();
    }
}
