package com.android.camera.panorama;

/**
 * The camera could not be opened (in use by another app, or no such camera).
 */
public class CameraOpenException extends CameraException {

    /**
     * cause is null when the camera call returned no camera.
     */
    public CameraOpenException(Throwable cause) {
        super(cause);
    }
}
