package com.android.camera.panorama;

/**
 * Tells the panorama screen when the renderer's preview texture exists and when the preview can
 * start.
 */
public final class PreviewCallbacks {

    private PreviewListener listener;

    /**
     * Read on the renderer's next onResume; null means no events are sent.
     */
    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    PreviewListener getListener() {
        return listener;
    }

    public interface PreviewListener {
        void onPreviewReady();

        void onTextureCreated(int texName);
    }
}
