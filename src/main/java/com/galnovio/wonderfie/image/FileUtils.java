package com.galnovio.wonderfie.image;

import java.io.ByteArrayOutputStream;
import android.content.Context;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders and file helpers. Folder paths end with a separator.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String getRootDir() {
        Context context = WFApp.getInstance();
        // This is null when shared storage is not available; then internal storage is used.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        // The trailing separator lets callers append a name directly, e.g. root + "crash".
        return root.getAbsolutePath() + File.separator;
    }

    public static String getImageCacheDir() {
        return dir(getRootDir() + "imagecache");
    }

    public static String getCrashDir() {
        return dir(getRootDir() + "crash");
    }

    public static String getMediaDir() {
        return dir(getRootDir() + "Media");
    }

    public static String getWorkDir() {
        return dir(getRootDir() + "Work");
    }

    public static String getPhotoDir() {
        return dir(getMediaDir() + "Photo");
    }

    public static String getVideoDir() {
        return dir(getMediaDir() + "Video");
    }

    /** Downloaded background scenes: their pictures and index. */
    public static String getSceneDir() {
        return dir(getRootDir() + "scenes");
    }

    private static String dir(String path) {
        File file = new File(path);
        // A failure to create the folder is only logged. The path is still returned, so later
        // writes there fail.
        if (!file.exists() && !file.mkdirs()) {
            Logger.warn(FileUtils.class, "cannot create " + path);
        }
        // Each getter call checks the disk and may create folders.
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * Writes the stream to the file and closes the stream.
     *
     * @return true when all was written
     */
    public static boolean saveStream(InputStream in, String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return true;
            } finally {
                // Both streams close on every path. A failing close turns even a full copy into
                // false.
                out.close();
                in.close();
            }
        } catch (IOException e) {
            Logger.warn(FileUtils.class, "cannot save " + path + ": " + e);
            return false;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after all are read, so a multi-byte character split across
            // two reads stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * @return the folder edited photos are saved to
     */
    public static String getSaveDir() {
        return getPhotoDir();
    }

    /**
     * @return a file:// address for a local path; other addresses are returned as they are
     */
    public static String toUri(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }

    /**
     * @return true when the file is gone afterwards
     */
    public static boolean delete(String path) {
        File file = new File(path);
        // A file that does not exist counts as deleted.
        return !file.exists() || file.delete();
    }

    /**
     * Deletes the file, or the folder with all that is in it.
     */
    public static void deleteTree(File file) {
        // listFiles gives null for a plain file, which ends the recursion there. Failed deletes
        // are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * @return where a downloaded copy of the URL's file lies in the folder (the folder plus the
     * URL's last path segment)
     */
    public static String resolvePath(String folder, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return folder + (query < 0 ? name : name.substring(0, query));
    }
}
