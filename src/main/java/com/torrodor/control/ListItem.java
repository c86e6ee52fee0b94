package com.torrodor.control;

/**
 * One choice of a settings list: the stored value, its label and whether it can be picked.
 */
public final class ListItem {
    private final int id;
    private final String title;
    private final boolean enabled;

    /**
     * Items built this way can always be picked.
     */
    public ListItem(int id, String title) {
        this(id, title, true);
    }

    public ListItem(int id, String title, boolean enabled) {
        // The id is the value a SelectionPopup listener receives.
        this.id = id;
        this.title = title;
        this.enabled = enabled;
    }

    public final int getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
