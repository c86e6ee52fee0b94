package com.galnovio.wonderfie.cache;

import com.galnovio.wonderfie.image.FileUtils;

import java.io.File;

/**
 * Deletes the files of the image cache.
 */
public final class CacheCleaner {

    public void clean() {
        delete(new File(FileUtils.getImageCacheDir()), false);
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
