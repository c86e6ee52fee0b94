package com.torrodor.bluetooth;

import com.torrodor.ble.BleManager;

/**
 * Camera screen events, sent as "Stick" events of the app's analytics front end with the device
 * name as label. A repeat of the event just sent is dropped until clear() is called.
 */
public final class Analytics {
    private static final Analytics instance = new Analytics();
    private static String lastEvent;

    public static Analytics getInstance() {
        return instance;
    }

    public static void clear() {
        lastEvent = null;
    }

    private static void send(String action, BleManager device) {
        String label = device == null ? "" : device.getName();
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

    public static void logGuideShown(BleManager device) {
        send("GuideShown", device);
    }

    public static void logGuideConfirmed(BleManager device) {
        send("GuideConfirmed", device);
    }

    public static void logGuideDismissed(BleManager device) {
        send("GuideDismissed", device);
    }
}
