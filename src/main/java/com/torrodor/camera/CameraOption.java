package com.torrodor.camera;

/**
 * The camera a tracker runs on: its id and preview size.
 */
public final class CameraOption {
    /**
     * Plain mutable holder; every field is 0 until set.
     */
    public int cameraId;
    public int previewWidth;
    public int previewHeight;
}
