package com.torrodor.live;

/**
 * A Facebook page the member manages (Graph API me/accounts); its page token is the key the live
 * video is posted with.
 */
public class LiveChannel {
    private final String id;
    private final String title;
    private final String imageUrl;
    private final String key;

    public LiveChannel(String id, String title, String imageUrl, String key) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.key = key;
    }

    public String getTitle() {
        // The page token from me/accounts; it is the key used when posting to getUrl().
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKey() {
        return key;
    }

    /** The Graph path the live video is posted to. */
    public String getUrl() {
        // A relative Graph path with no leading slash: id 123 gives 123/live_videos.
        return id + "/live_videos";
    }
}
