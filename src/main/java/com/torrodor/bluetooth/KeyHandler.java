package com.torrodor.bluetooth;

import android.view.KeyEvent;

/**
 * Hardware and Bluetooth remote keys on the camera screens. A remote sends volume, enter or
 * media keys; each is mapped to one camera action.
 */
public final class KeyHandler {

    /**
     * A press arrives twice (down and up event); a repeat of a non-zoom key within this time is
     * the same press. Zoom keys act on every event so holding them keeps zooming.
     */
    static final long PRESS_MS = 400L;

    /**
     * Static, so one repeat check spans every screen and listener that dispatches keys.
     */
    private static int lastKey = KeyEvent.KEYCODE_UNKNOWN;
    private static long lastTime;

    private KeyHandler() {
    }

    public interface KeyListener {
        void onModeKey();

        void onRecordKey();

        void onZoomOutKey();

        void onZoomInKey();

        void onSwitchCameraKey();

        void onShutterKey();
    }

    /**
     * Zoom and mode keys count as supported too; dispatch reuses this for its shutter fallback.
     */
    public static boolean isSupportedKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MEDIA_RECORD:
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_BUTTON_MODE:
                return true;
            default:
                return false;
        }
    }

    public static void dispatch(int keyCode, KeyListener listener) {
        // Zoom keys return before lastKey is updated, so they never swallow a following press of
        // another key.
        if (keyCode == KeyEvent.KEYCODE_ZOOM_IN) {
            listener.onZoomInKey();
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
            listener.onZoomOutKey();
            return;
        }
        long now = System.currentTimeMillis();
        boolean samePress = keyCode == lastKey && now - lastTime < PRESS_MS;
        // Updated even for a swallowed repeat, so a key whose events keep coming under PRESS_MS
        // apart stays swallowed.
        lastKey = keyCode;
        lastTime = now;
        if (samePress) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                listener.onRecordKey();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                listener.onSwitchCameraKey();
                break;
            case KeyEvent.KEYCODE_BUTTON_MODE:
                listener.onModeKey();
                break;
            // Volume, camera, enter and centre keys take the picture. An unsupported key does
            // nothing but still becomes lastKey.
            default:
                if (isSupportedKey(keyCode)) {
                    listener.onShutterKey();
                }
                break;
        }
    }
}
