package com.galnovio.wonderfie.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Hands photos to other apps: the camera (result 501 to the fragment) and the crop screen (result
 * 503 to the activity).
 */
public final class LinkOpener {

    public static final int REQUEST_TAKE_PHOTO = 501;
    public static final int REQUEST_CROP = 503;

    private LinkOpener() {
    }

    /** @return where the camera writes the photo, or null when no file could be made */
    public static Uri takePhoto(Fragment fragment) {
        try {
            // The name is made unique from "photo" and ".jpg". When the external cache folder is
            // null, the system temp folder is used.
            File file = File.createTempFile("photo", ".jpg", WFApp.getInstance().getExternalCacheDir());
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The result reaches the fragment's onActivityResult with code 501.
            fragment.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            return uri;
        } catch (IOException e) {
            Logger.warn(LinkOpener.class, "no photo file: " + e);
            return null;
        }
    }

    /** Asks for a square crop of the photo, written to output. */
    public static void cropPhoto(Activity activity, Uri photo, Uri output) {
        // This action is not part of the public platform. Without an app that handles it,
        // startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photo, "image/*");
        intent.putExtra("crop", "true");
        // Aspect 1:1 with an output of 300 by 300 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Opens a web address in the app that views it. */
    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
