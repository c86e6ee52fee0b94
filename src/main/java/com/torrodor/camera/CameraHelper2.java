/*
 * Opens legacy Android cameras to find the largest supported picture size in megapixels, reads the
 * real display size, and changes preview and recording settings on a camera the caller already
 * holds. The two megapixel methods open the camera and release it within the same call, so they
 * must not run while another part of the app holds that camera.
 */
package com.torrodor.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.WindowManager;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class CameraHelper2 {

    /**
     * Opens camera id 0 and keeps the largest width×height among its supported picture sizes, then
     * divides it by 1024000. For 4000×3000 that is 12000000 / 1024000 ≈ 11.72. Returns -1 when the
     * list is empty.
     */
    public static float getBackMegapixels() {
        int cameraId = 0;
        Camera.getCameraInfo(0, new Camera.CameraInfo());
        Camera camera = Camera.open(cameraId);
        Camera.Parameters params = camera.getParameters();
        float mPixels = -1;
        long maxPixels = -1;

        for (int i = 0; i < params.getSupportedPictureSizes().size(); i++) {
            int width = params.getSupportedPictureSizes().get(i).width;
            int height = params.getSupportedPictureSizes().get(i).height;
            long total = width * height;
            if (total > maxPixels) {
                maxPixels = total;
                mPixels = total / 1024000f;
            }
        }

        camera.release();
        return mPixels;

    }


    /**
     * Uses the real metrics of the default display, which include the area taken by system bars.
     * When no WindowManager is returned, it falls back to the resource metrics.
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = null;
        if (wm != null) {
            metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }

    public static void startPreviewWithFaceDetection(Camera camera, int width, int height, Camera.FaceDetectionListener listener) {
        // The preview is stopped so that the new preview size takes effect when the preview starts
        // again.
        camera.stopPreview();
        Camera.Parameters params = camera.getParameters();

        params.setPreviewSize(width, height);
        camera.setParameters(params);

        camera.setFaceDetectionListener(listener);
        camera.startPreview();

        // 啟動 FaceDetection (必須在 startPreview 之後)
        params = camera.getParameters();
        // Detection starts only when a listener was given and the hardware reports it can find at
        // least one face. A null listener leaves detection off.
        if (listener != null && params.getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
        }
    }

    public static void setRecordingHintSafe(Camera cam, boolean value) {
        Camera.Parameters parameters = cam.getParameters();
        // The hint is skipped on the GT-I9100 model, but the parameters are still written back in
        // every case.
        if (!Build.MODEL.equals("GT-I9100")) {
            parameters.setRecordingHint(value);
        }
        cam.setParameters(parameters);
    }


    /**
     * Same search as for the back camera, but on camera id 1. It opens and releases that camera
     * within this call.
     */
    public static float getFrontMegapixels() {
        int cameraId = 1;
        Camera.getCameraInfo(1, new Camera.CameraInfo());
        Camera camera = Camera.open(cameraId);
        Camera.Parameters params = camera.getParameters();
        float mPixels = -1;
        long maxPixels = -1;
        for (int i = 0; i < params.getSupportedPictureSizes().size(); i++) {
            int width = params.getSupportedPictureSizes().get(i).width;
            int height = params.getSupportedPictureSizes().get(i).height;
            long total = width * height;
            if (total > maxPixels) {
                maxPixels = total;
                mPixels = total / 1024000f;
            }
        }

        camera.release();

        return mPixels;
    }
}
