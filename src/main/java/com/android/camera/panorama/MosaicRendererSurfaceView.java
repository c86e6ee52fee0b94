package com.android.camera.panorama;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the live mosaic renderer, whose GL and native mosaic code is not in the project.
 * It draws nothing: it hands the screen a texture name and "preview ready", takes the camera's
 * preview frames (NV21, through the preview callback) into the {@link CameraSession} and reports
 * each one to the screen as the texture's frame-available event. The mosaic itself is built from
 * those frames by {@link FrameBuffer}.
 */
public class MosaicRendererSurfaceView extends SurfaceView {

    private final PreviewCallbacks previewCallbacks = new PreviewCallbacks();
    /**
     * Bound to the main looper, so queued events run on the main thread in the order posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MosaicRendererSurfaceView(Context context) {
        super(context);
    }

    public MosaicRendererSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewCallbacks getPreviewCallbacks() {
        return previewCallbacks;
    }

    /** Runs the event where the renderer runs (here: the main thread). */
    public void queueEvent(Runnable event) {
        handler.post(event);
    }

    public void setCapturing(boolean capturing) {
    }

    public void setTransform(float[] transform) {
    }

    public void resetFrame() {
    }

    public void requestRender() {
    }

    public void startMosaic() {
    }

    public void updateMosaic() {
    }

    public void drawMosaic() {
    }

    public void onPause() {
        // Drops queued events so none runs after the pause.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes the preview frames of the session's camera and tells the listener that the texture
     * exists and the preview may start.
     */
    public void onResume() {
        // Read once here; a listener set later takes effect only on the next resume.
        final PreviewCallbacks.PreviewListener listener = previewCallbacks.getListener();
        final Camera camera = CameraSession.getInstance().camera;
        if (camera != null) {
            // The preview size is set before the renderer resumes and stays while it runs.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    CameraSession.getInstance().onPreviewFrame(data, size.width, size.height);
                    // Hands the buffer back after the session copied it; with buffered callbacks
                    // the camera skips frames when it has no buffer left.
                    camera.addCallbackBuffer(data);
                    // The frame-available event is sent only when the preview listener also
                    // implements that interface, and it gets a null texture.
                    if (listener instanceof SurfaceTexture.OnFrameAvailableListener) {
                        ((SurfaceTexture.OnFrameAvailableListener) listener).onFrameAvailable(null);
                    }
                }
            });
        }
        if (listener != null) {
            // The texture is reported before the preview-ready event.
            listener.onTextureCreated(1);
            listener.onPreviewReady();
        }
    }
}
