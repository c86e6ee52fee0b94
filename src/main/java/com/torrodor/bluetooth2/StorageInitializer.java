package com.torrodor.bluetooth2;

import com.galnovio.wonderfie.image.FileUtils;

import java.io.File;

/**
 * The camera screens' storage folders: recordings are written to videoDir and their thumbnails
 * to thumbDir (both without a trailing separator).
 */
public final class StorageInitializer {

    public static String videoDir;
    public static String thumbDir;

    private static StorageInitializer instance;

    /**
     * The static folder fields stay null until getInstance first builds the instance.
     */
    private StorageInitializer() {
        videoDir = FileUtils.getRootDir() + "Capture";
        thumbDir = FileUtils.getRootDir() + "ImageIcon";
    }

    /**
     * Synchronized so two threads can't each build an instance and set the folders twice.
     */
    public static synchronized StorageInitializer getInstance() {
        if (instance == null) {
            instance = new StorageInitializer();
        }
        return instance;
    }

    /**
     * Creates each folder that does not exist yet.
     */
    public static void createDirectories(String... dirs) {
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                // Missing parents are created too; if creation fails the folder is left absent
                // without notice.
                file.mkdirs();
            }
        }
    }
}
