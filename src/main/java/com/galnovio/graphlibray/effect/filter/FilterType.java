package com.galnovio.graphlibray.effect.filter;

/**
 * The colour filters; the ordinal is the filter index the effect code works with.
 */
public enum FilterType {
    /**
     * Reordering changes which filter each index passed to the effect code selects.
     */
    Original, Gray, Sepia, Warm, Cool, Vivid, Fade
}
