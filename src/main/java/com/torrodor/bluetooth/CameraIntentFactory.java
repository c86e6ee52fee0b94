package com.torrodor.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Intents the camera screens start.
 */
public final class CameraIntentFactory {

    private CameraIntentFactory() {
    }

    /**
     * The gallery with the device's pictures, where the photos and videos just taken show.
     */
    public static Intent createGalleryIntent(Context context) {
        // Views the shared image collection as a whole, so any gallery app that handles it may
        // open.
        return new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
