/*
 * Forwards camera-screen events as category, action and label to the shared analytics tracker, all
 * through static methods; the instance that getInstance returns holds no state. Methods taking a
 * BleManager go through send, which keeps one static key across calls for its repeat check, while
 * methods taking a device name go through log, which sends every call.
 */
package com.torrodor.bluetooth;

import com.torrodor.ble.BleManager;

/**
 * Camera screen events. The stick screen's are sent as "Stick" events with the device name as label,
 * a repeat of the event just sent dropped until clear() is called; the dock screen's go under
 * "Camera" with the device name as label and the setting's value in the action.
 */
public final class Analytics {
    /**
     * The single instance; every method is static, so callers can also call them on the class.
     */
    private static final Analytics instance = new Analytics();
    /**
     * Action and label joined, for the last "Stick" event sent; null before any event or after
     * clear(), so the next event always goes out.
     */
    private static String lastEvent;

    public static Analytics getInstance() {
        return instance;
    }

    /**
     * Lets the next event go out even when it repeats the one sent last.
     */
    public static void clear() {
        lastEvent = null;
    }

    private static void send(String action, BleManager device) {
        // A null device gives an empty label, so its events are compared by action alone.
        String label = device == null ? "" : device.getName();
        // Only the event just before counts: A, B, A sends all three, while A, A sends once until
        // clear() runs.
        if (!(action + label).equals(lastEvent)) {
            lastEvent = action + label;
            com.galnovio.wonderfie.analytics.Analytics.getInstance().trackEvent("Stick", action, label);
        }
    }

    public static void trackDevice(BleManager device) {
        send("FaceSingle", device);
    }

    public static void trackFaceTrackingOption(BleManager device) {
        send("FaceCouple", device);
    }

    public static void trackObjectOption(BleManager device) {
        send("FaceMulti", device);
    }

    public static void trackFaceModeCustom(BleManager device) {
        send("FaceTrackOnly", device);
    }

    public static void trackGalleryOpen(BleManager device) {
        send("Gallery", device);
    }

    public static void logShutterSound(BleManager device, boolean muted) {
        send(muted ? "ShutterSoundOff" : "ShutterSoundOn", device);
    }

    public static void logSwitchCamera(BleManager device, boolean front) {
        send(front ? "CameraFront" : "CameraBack", device);
    }

    /**
     * For example, a 10-second tracked recording sends "Record10Tracking" and an untracked one
     * sends "Record10".
     */
    public static void logRecording(BleManager device, boolean tracking, int seconds) {
        send("Record" + seconds + (tracking ? "Tracking" : ""), device);
    }

    public static void logTimer(BleManager device, int seconds) {
        send("Timer" + seconds, device);
    }

    public static void logFlashMode(BleManager device, int mode) {
        send("Flash" + mode, device);
    }

    public static void logGuideShown(BleManager device) {
        send("GuideShown", device);
    }

    public static void logGuideConfirmed(BleManager device) {
        send("GuideConfirmed", device);
    }

    public static void logGuideDismissed(BleManager device) {
        send("GuideDismissed", device);
    }

    private static void log(String action, String device, Object value) {
        // A non-null value is joined after a colon, so logMute(d, true) sends the action
        // "mute:true"; a null value sends the action alone. These events have no repeat check.
        com.galnovio.wonderfie.analytics.Analytics.getInstance().trackEvent("Camera", value == null ? action : action + ":" + value, device);
    }

    public static void logPhotoQuality(String device, int quality) {
        log("photo_quality", device, quality);
    }

    public static void logVideoQuality(String device, int quality) {
        log("video_quality", device, quality);
    }

    public static void logExposure(String device, int exposure) {
        log("exposure", device, exposure);
    }

    public static void logRemoteCountdown(String device, int seconds) {
        log("remote_countdown", device, seconds);
    }

    public static void logCountdownSpeed(String device, int seconds) {
        log("countdown_speed", device, seconds);
    }

    public static void logTrackingSensitivity(String device, int level) {
        log("tracking_sensitivity", device, level);
    }

    public static void logIrSensitivity(String device, int level) {
        log("ir_sensitivity", device, level);
    }

    public static void logMute(String device, boolean muted) {
        log("mute", device, muted);
    }

    public static void logBluetoothHeadset(String device, boolean enabled) {
        log("bluetooth_headset", device, enabled);
    }

    public static void logCapture(String device, boolean frontCamera) {
        // The camera side goes in as the text "front" or "back", giving for example
        // "capture:front".
        log("capture", device, frontCamera ? "front" : "back");
    }

    public static void logCapture(String device, int flashMode) {
        log("capture_flash", device, flashMode);
    }

    public static void logSelfTimer(String device, boolean frontCamera) {
        log("self_timer", device, frontCamera ? "front" : "back");
    }

    public static void logVideoNormal(String device, boolean frontCamera) {
        log("video_normal", device, frontCamera ? "front" : "back");
    }

    public static void logVideoSpeed(String device, int speed) {
        log("video_speed", device, speed);
    }

    /**
     * The mode goes into the action name and the seconds after the colon, so mode 2 for 15 seconds
     * gives "recording_2:15".
     */
    public static void logRecording(String device, int mode, int seconds) {
        log("recording_" + mode, device, seconds);
    }

    public static void logFaceTracking(String device, boolean on) {
        log("face_tracking", device, on);
    }

    /**
     * A null value, so the action goes out as plain "option" with no colon, as with the methods
     * below.
     */
    public static void logOptionClick(String device) {
        log("option", device, null);
    }

    public static void logPhoto(String device) {
        log("face_photo", device, null);
    }

    public static void logVideo(String device) {
        log("face_pair_photo", device, null);
    }

    public static void logPanorama(String device) {
        log("face_group_photo", device, null);
    }

    public static void logGuideStart(String device) {
        log("guide_single", device, null);
    }

    public static void logGuideStop(String device) {
        log("guide_pair", device, null);
    }

    public static void logGuideReset(String device) {
        log("guide_group", device, null);
    }
}
