/*
 * Holds one photo job; the settings are read once in the constructor into final fields, so later
 * setting changes don't reach a task that already exists.
 */
package com.galnovio.wonderfie.processing;

import android.graphics.Bitmap;

import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.DensityUtil;

/**
 * One captured photo waiting for ImageProcessor: the JPEG the camera saved, the screen size it was
 * taken on and the beauty levels from the settings (topic "Beauty").
 */
final class ImageTask {
    private final String jpegPath;
    private final int width;
    private final int height;
    private final int smoothLevel;
    private final int skinLevel;
    private final boolean saveOriginal;
    private final int quality;
    private final int orientation;
    /**
     * The only mutable field; it stays empty until setBitmap is called.
     */
    private Bitmap bitmap;

    ImageTask(String jpegPath, int width, int height) {
        this.jpegPath = jpegPath;
        this.width = width;
        this.height = height;
        smoothLevel = level("smoothLevel", 0);
        skinLevel = level("skinLevel", 0);
        // True unless the stored value is exactly "false", so a missing setting keeps the
        // original.
        saveOriginal = !"false".equals(ConfigStore.getInstance().getValue("Beauty", "saveOriginal"));
        quality = level("quality", 90);
        // The rotation is taken from the JPEG when the task is built, not when it is processed.
        orientation = BitmapFileUtils.readRotation(jpegPath);
    }

    /**
     * Reads a Beauty setting by name and passes fallback to parseIntOrDefault.
     */
    private static int level(String name, int fallback) {
        return DensityUtil.parseIntOrDefault(ConfigStore.getInstance().getValue("Beauty", name), fallback);
    }

    String getJpegPath() {
        return jpegPath;
    }

    String getOriginalPath() {
        return jpegPath;
    }

    /**
     * The beauty copy sits beside the JPEG (the JPEG is deleted afterwards without save-original).
     */
    String getBeautyPath() {
        // Replaces the last extension with "_beauty.jpg": "/d/a.b.jpg" gives "/d/a.b_beauty.jpg",
        // and "/d/x.y/photo", which has no extension, gives "/d/x.y/photo_beauty.jpg" because the
        // pattern can't cross a slash.
        return jpegPath.replaceFirst("(\\.[^./]*)?$", "_beauty.jpg");
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getSmoothLevel() {
        return smoothLevel;
    }

    int getSkinLevel() {
        return skinLevel;
    }

    boolean hasBeauty() {
        // True when either level is non-zero, for example smooth 0 with skin 2.
        return smoothLevel != 0 || skinLevel != 0;
    }

    boolean isSaveOriginal() {
        return saveOriginal;
    }

    int getQuality() {
        return quality;
    }

    int getBeautyQuality() {
        return quality;
    }

    int getOrientation() {
        return orientation;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
