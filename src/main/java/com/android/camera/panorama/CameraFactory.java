package com.android.camera.panorama;

import android.content.Context;
import android.hardware.Camera;

/**
 * Opens the panorama camera and reports how its sensor is mounted.
 */
public final class CameraFactory {

    private CameraFactory() {
    }

    /**
     * Opens the camera, or hands back the one the session already holds open.
     */
    public static Camera open(Context context, int cameraId) throws CameraException {
        CameraSession session = CameraSession.getInstance();
        // Locks the session so two callers cannot both open the camera; CameraSession.release
        // takes the same lock.
        synchronized (session) {
            if (session.camera == null) {
                try {
                    session.camera = Camera.open(cameraId);
                } catch (RuntimeException e) {
                    // Camera.open reports failure by throwing RuntimeException, which is rethrown
                    // as the checked CameraOpenException.
                    throw new CameraOpenException(e);
                }
                if (session.camera == null) {
                    throw new CameraOpenException(null);
                }
            }
            return session.camera;
        }
    }

    /** The clockwise angle the camera sensor is mounted at. */
    public static int getSensorOffset(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /**
     * Rounds a device orientation to a multiple of 90; the current rotation is kept until the
     * device turns more than 50 degrees away from it.
     */
    public static int computeRotation(int orientation, int current) {
        // Angles wrap at 360, so the shorter way round counts: 350 against 0 gives 10, not 350.
        int distance = Math.abs(orientation - current);
        distance = Math.min(distance, 360 - distance);
        if (distance > 50) {
            // Adding 45 before the integer division rounds to the nearest quarter turn: 316 gives
            // 361/90*90 = 360, then 0 after % 360.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return current;
    }
}
