package com.torrodor.control;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of the settings drawer (FilterPanel).
 */
public interface SettingItem {
    /**
     * Returns the row's view for the drawer to show in group.
     */
    View createView(ViewGroup group);

    /** Called when the drawer drops this row. */
    void onClosed();
}
