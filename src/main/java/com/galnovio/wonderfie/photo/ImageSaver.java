package com.galnovio.wonderfie.photo;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.DensityUtil;

import java.io.File;
import java.io.IOException;

/**
 * Saves pictures into the photo folder, registers saved pictures and videos with the media store
 * and tells the gallery screens to reload.
 */
public final class ImageSaver {

    /** Broadcast that PhotoGalleryUi listens to. */
    public static final String ACTION_REFRESH = "com.galnovio.wonderfie.action.photo.refresh";

    private ImageSaver() {
    }

    /**
     * Adds a recorded video, with its length in milliseconds, to the media store.
     */
    public static void saveVideo(String path, long durationMs) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
        WFApp.getInstance().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        refresh();
    }

    /**
     * Saves the bitmap (PNG when the path ends with .png, else JPEG), hands it to the media scanner
     * and refreshes the gallery.
     */
    public static void save(Bitmap bitmap, String path) throws IOException {
        BitmapFileUtils.saveBitmap(bitmap, path, 100);
        DensityUtil.scanFiles(WFApp.getInstance(), new String[] {path}, true);
        refresh();
    }

    /**
     * Tells the gallery screens that the photos changed.
     */
    public static void refresh() {
        WFApp.getInstance().sendBroadcast(new Intent(ACTION_REFRESH));
    }
}
