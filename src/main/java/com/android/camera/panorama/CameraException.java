package com.android.camera.panorama;

/**
 * The camera could not be set up.
 */
public class CameraException extends Exception {

    /**
     * Wraps the cause; CameraOpenException passes null when no camera came back.
     */
    public CameraException(Throwable cause) {
        super(cause);
    }
}
