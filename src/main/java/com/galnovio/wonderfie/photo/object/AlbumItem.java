package com.galnovio.wonderfie.photo.object;

import java.util.ArrayList;
import java.util.List;

/**
 * An album: all photos (type 0) or one folder of the media store (type 1), newest photo first.
 */
public class AlbumItem {

    /**
     * For a folder album this is the media store bucket id. The all-photos album uses 0.
     */
    private final int id;
    private final String title;
    private final int type;
    /**
     * AlbumRepository fills this after construction. Callers get the live list.
     */
    private final List<ImageItem> images = new ArrayList<ImageItem>();

    public AlbumItem(int id, String title, int type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public List<ImageItem> getImages() {
        return images;
    }
}
