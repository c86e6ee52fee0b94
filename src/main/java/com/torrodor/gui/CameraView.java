package com.torrodor.gui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import android.util.Log;

import java.io.IOException;

/**
 * The plain camera preview behind the live set-up screens: it shows the camera the camera screen
 * was using (its id) while the surface is up, and gives the camera back on release.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * 0 when built without an id and setup was not called.
     */
    private int cameraId;
    private Camera camera;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public CameraView(Context context, int cameraId) {
        this(context);
        this.cameraId = cameraId;
    }

    /** Chooses the camera to show. */
    public final void setup(int cameraId) {
        // Takes effect at the next surfaceCreated; a camera already open keeps running.
        this.cameraId = cameraId;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opened with the surface and given back with it, so the camera is held only while the
            // preview is shown.
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            Log.w("CameraView", "no preview: " + e);
            release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Given back here so other screens can open the same camera.
        release();
    }

    public final void release() {
        if (camera != null) {
            // camera is null after the first call, so later calls do nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
