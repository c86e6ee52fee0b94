package com.galnovio.wonderfie.gui;

/**
 * One item of a screen's title-bar menu: its id (the view id it gets), text and icon.
 */
public class MenuEntry {

    /**
     * Becomes the item's view id and is what onMenuItemClick receives.
     */
    private final int id;
    private final String title;
    /**
     * 0 means no icon, and the title is shown instead.
     */
    private final int iconRes;

    public MenuEntry(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
