package com.torrodor.camera.guide;

/**
 * Whether the guide follows the sensor or stays in portrait.
 */
public enum OrientationMode {
    ORIENTATION_SENSOR,
    ORIENTATION_PORTRAIT
}
