package com.torrodor.ble;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The messages exchanged with the dock and the remote. Their bytes come from the settings node
 * "Blecommand" ({@link #init}): each message is set from the hex text under its own name, e.g.
 * "DOCK_CONNECTED": "05 AF 80 01 00 00". A message not set there stays empty and matches nothing.
 */
public final class CameraMessage {

    public static byte[] DOCK_CONNECTED = new byte[0];
    /** The first 3 bytes of the dock's disconnect message. */
    public static byte[] DOCK_DISCONNECTED = new byte[0];
    public static byte[] REMOTE_CONNECTED = new byte[0];
    public static byte[] ENTER_CAMERA = new byte[0];
    public static byte[] STOP_TRACKING = new byte[0];
    public static byte[] AUTO_FOCUS = new byte[0];
    /** Tells the dock that two faces are in frame and the couple countdown runs. */
    public static byte[] TWO_FACES = new byte[0];
    /** A dock shutter key press. */
    public static byte[] SHUTTER = new byte[0];
    /** A panorama pan starts / has ended. */
    public static byte[] START_PANORAMA = new byte[0];
    public static byte[] FINISH_PANORAMA = new byte[0];
    /** The live panorama screen opened. */
    public static byte[] PANORAMA_ENTER = new byte[0];
    /** Stops the dock's motion. */
    public static byte[] MOTION_STOP = new byte[0];
    /** Sets the IR sensitivity; byte 5 carries the level, so it has six bytes before init. */
    public static byte[] SET_IR_SENSITIVITY = new byte[6];

    private CameraMessage() {
    }

    public static void init(JSONObject node) {
        if (node == null) {
            return;
        }
        // getFields returns only public fields, so a new message needs just a public static byte[]
        // named like its key.
        for (Field field : CameraMessage.class.getFields()) {
            // A message whose key is missing keeps its default: empty, or six zero bytes for
            // SET_IR_SENSITIVITY.
            if (field.getType() == byte[].class && Modifier.isStatic(field.getModifiers()) && node.has(field.getName())) {
                try {
                    field.set(null, parseHex(node.optString(field.getName())));
                } catch (IllegalAccessException e) {
                    // Only public fields get here, so this is rethrown unchecked rather than
                    // handled.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * @return whether the data starts with the whole message; an empty message matches nothing
     */
    public static boolean matches(byte[] data, byte[] message) {
        // An empty message never matches, so messages left unset by init never fire.
        if (data == null || message == null || message.length == 0 || data.length < message.length) {
            return false;
        }
        for (int i = 0; i < message.length; i++) {
            if (data[i] != message[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] parseHex(String text) {
        // Whitespace is dropped first, so "05 AF 80" and "05AF80" both give three bytes.
        String hex = text.replaceAll("\\s", "");
        // With an odd digit count the last digit is dropped, e.g. "ABC" gives one byte. A non-hex
        // digit throws out of init.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Values from 0x80 up become negative, e.g. 0xAF is -81. matches compares signed bytes
            // on both sides, so it still agrees.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
