package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A side of the free-combination magazine screen (the page view or the page list in the left
 * drawer) holding the magazine's pages as a Bundle: "imageFinalPaths", "tempList", "fillInPicList"
 * and the current "index". Edits are kept until saveChanges puts them into the data.
 */
public abstract class FreeCombMagPanel extends Fragment {

    protected Bundle data;
    protected boolean changed;

    /**
     * Takes the Bundle as given, clears the edit flag and redraws.
     */
    public void setData(Bundle data) {
        this.data = data;
        changed = false;
        refresh();
    }

    public Bundle getData() {
        return data;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Subclasses first put their edits into data, then call this to clear the flag.
     */
    public void saveChanges() {
        changed = false;
    }

    /** Drops unsaved edits and shows the data again. */
    public void reset() {
        changed = false;
        refresh();
    }

    protected abstract void refresh();
}
