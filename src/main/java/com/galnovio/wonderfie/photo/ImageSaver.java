package com.galnovio.wonderfie.photo;

import android.content.Intent;
import android.graphics.Bitmap;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.DensityUtil;

import java.io.IOException;

/**
 * Saves pictures into the photo folder and tells the gallery screens to reload.
 */
public final class ImageSaver {

    /** Broadcast that PhotoGalleryUi listens to. */
    public static final String ACTION_REFRESH = "com.galnovio.wonderfie.action.photo.refresh";

    private ImageSaver() {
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
