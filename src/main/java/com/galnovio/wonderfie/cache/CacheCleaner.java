/*
 * Removes every entry inside the image cache directory, leaving the directory itself.
 */
package com.galnovio.wonderfie.cache;

import com.galnovio.wonderfie.image.FileUtils;

import java.io.File;

/**
 * Deletes the files of the image cache.
 */
public final class CacheCleaner {

    public void clean() {
        File[] children = new File(FileUtils.getImageCacheDir()).listFiles();
        // listFiles gives null when the directory is missing or unreadable; then nothing is
        // deleted.
        if (children != null) {
            for (File child : children) {
                FileUtils.deleteTree(child);
            }
        }
    }
}
