package com.android.camera.panorama;

import android.hardware.Camera;

/**
 * The camera the panorama screen holds: which one it uses, the open instance and the newest
 * preview frame it delivered.
 */
public final class CameraSession {

    private static final CameraSession instance = new CameraSession();

    Camera camera;
    private int cameraId = 0;
    /** The newest preview frame (NV21) and its size; sequence counts delivered frames. */
    byte[] frame;
    int frameWidth;
    int frameHeight;
    long sequence;

    private CameraSession() {
    }

    public static CameraSession getInstance() {
        return instance;
    }

    /** The back camera. */
    public int getCameraId() {
        return cameraId;
    }

    /** Releases the open camera, when there is one. */
    public synchronized void release() {
        // Dropping the frame keeps FrameBuffer.flush from taking a frame of the released camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        frame = null;
    }

    synchronized void onPreviewFrame(byte[] data, int width, int height) {
        // Copied because the callback buffer goes back to the camera and would be overwritten by
        // the next frame.
        frame = data.clone();
        frameWidth = width;
        frameHeight = height;
        // FrameBuffer compares this count to skip a frame it has already taken.
        sequence++;
    }
}
