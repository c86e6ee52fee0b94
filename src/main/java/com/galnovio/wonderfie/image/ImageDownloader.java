/*
 * Downloads each URL into a cache file on its own new thread, with one download at most per target
 * path at a time. The file is written under a temporary name and renamed into place when complete.
 * Progress and done callbacks run on that worker thread.
 */
package com.galnovio.wonderfie.image;

import android.os.Message;
import android.text.TextUtils;

import com.galnovio.wonderfie.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads images into a cache folder on a worker thread, one file per URL (named by its hash).
 * The done callback gets the cache path in obj (null on failure); the progress callback gets the
 * percentage in arg1.
 */
public final class ImageDownloader {

    private final String cacheDir;
    /**
     * Target paths being downloaded right now; every access synchronizes on the set itself because
     * worker threads remove entries.
     */
    private final Set<String> running = new HashSet<String>();

    public ImageDownloader(String cacheDir) {
        // A null or empty folder falls back to the app's image cache folder.
        this.cacheDir = TextUtils.isEmpty(cacheDir) ? FileUtils.getImageCacheDir() : cacheDir;
    }

    public String getCachePath(String url) {
        // The same URL always maps to the same file name, so a finished download works as a cache
        // hit.
        return cacheDir + DensityUtil.hash(url.getBytes());
    }

    public void download(String url, ActionCallback done, ActionCallback progress) {
        download(url, getCachePath(url), done, progress);
    }

    public void download(final String url, final String path, final ActionCallback done, final ActionCallback progress) {
        synchronized (running) {
            // A repeat request for a path that is still downloading returns at once and never
            // calls its own callbacks.
            if (!running.add(path)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = fetch(url, path, progress);
                synchronized (running) {
                    running.remove(path);
                }
                if (done != null) {
                    Message msg = new Message();
                    msg.obj = ok ? path : null;
                    done.onAction(msg);
                }
            }
        }).start();
    }

    private static boolean fetch(String url, String path, ActionCallback progress) {
        // Writing to a ".part" sibling keeps a partial image from ever appearing under the final
        // path.
        File tmp = new File(path + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                int total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                java.io.OutputStream out = new java.io.FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    long read = 0;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        read += n;
                        // getContentLength gives -1 when the size is unknown, and then no progress
                        // is reported.
                        if (progress != null && total > 0) {
                            Message msg = new Message();
                            // Using a long avoids overflow on large files; for example, 4096 of
                            // 8192 bytes gives 50.
                            msg.arg1 = (int) (read * 100 / total);
                            progress.onAction(msg);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            // The download counts as successful only if the rename into the final path works.
            return tmp.renameTo(new File(path));
        } catch (IOException e) {
            Logger.warn(ImageDownloader.class, "download failed " + url + ": " + e);
            tmp.delete();
            return false;
        }
    }

    /**
     * Deletes each entry directly inside the folder; File.delete fails on subfolders that are not
     * empty.
     */
    public void clearCache() {
        File[] files = new File(cacheDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
