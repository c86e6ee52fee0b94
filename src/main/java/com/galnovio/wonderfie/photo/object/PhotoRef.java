package com.galnovio.wonderfie.photo.object;

import android.text.TextUtils;

/**
 * A photo by its file (uri) and, once made, its thumbnail file (local path). Two references to
 * the same file are equal.
 */
public class PhotoRef {

    private String uri;
    private String localPath;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Only uri counts for equality and hash, so localPath is ignored and two null uris are equal.
     * Keep equals and hashCode in step.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoRef && TextUtils.equals(uri, ((PhotoRef) o).uri);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }
}
