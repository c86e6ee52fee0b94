package com.torrodor.bluetooth2;

import com.galnovio.wonderfie.image.FileUtils;

import java.io.File;

/**
 * Free space where the app stores its media.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * @return the bytes this app may still write on the storage of its root folder
     */
    public static long getFreeSpace() {
        // Usable space counts only what this app may write; 0 if the path does not exist.
        return new File(FileUtils.getRootDir()).getUsableSpace();
    }
}
