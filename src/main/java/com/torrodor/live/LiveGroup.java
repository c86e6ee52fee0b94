package com.torrodor.live;

/**
 * A Facebook group the member may broadcast to (Graph API me/groups).
 */
public class LiveGroup {
    private final String id;
    private final String title;
    private final String imageUrl;

    public LiveGroup(String id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The Graph path the live video is posted to. */
    public String getUrl() {
        // Same form as LiveChannel.getUrl; unlike a channel, a group carries no key of its own.
        return id + "/live_videos";
    }
}
