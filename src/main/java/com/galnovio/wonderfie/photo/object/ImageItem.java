package com.galnovio.wonderfie.photo.object;

/**
 * A photo of the media store: its row id, file and the time it was taken.
 */
public class ImageItem extends PhotoRef {

    private long id;
    /**
     * Milliseconds from the media store's DATE_TAKEN. Both sorting and day grouping use it.
     */
    private long dateTaken;
    /**
     * Chooses the media store table used on delete.
     */
    private boolean video;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
