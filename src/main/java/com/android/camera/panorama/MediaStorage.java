package com.android.camera.panorama;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a finished panorama (JPEG) into the photo folder and adds it to the media store.
 */
public final class MediaStorage {

    private MediaStorage() {
    }

    /**
     * The title becomes the file name with .jpg added; save writes to this same path.
     */
    public static String getFilePath(String directory, String title) {
        return new File(directory, title + ".jpg").getPath();
    }

    /**
     * @return the media store address of the saved picture, or null when it could not be written
     */
    public static Uri save(ContentResolver resolver, String directory, String title, long dateTaken,
                           int orientation, byte[] jpeg, int width, int height) {
        String path = getFilePath(directory, title);
        FileOutputStream out = null;
        try {
            // The result of mkdirs is not checked; a folder that cannot be made shows up as the
            // IOException from opening the file.
            new File(directory).mkdirs();
            out = new FileOutputStream(path);
            out.write(jpeg);
        } catch (IOException e) {
            // A failed write returns before anything is added to the media store.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Only reached once the file is fully written and closed.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);
        // From Android 10 the media store sets the path itself and refuses one given here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATA, path);
        }
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        // insert may itself return null, which the caller sees as the same failure as a failed
        // write.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
