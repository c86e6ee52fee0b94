package com.common.util.codec.hex;

/**
 * Stand-in for an outside hex helper that no registry serves: bytes as upper-case hex, two
 * digits a byte. The gimbal library's other hex helper name (com.a.a.a.a.a.a) is pointed here.
 */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte value) {
        return new String(new char[]{DIGITS[(value >> 4) & 15], DIGITS[value & 15]});
    }

    public static String toHex(byte[] data) {
        return toHex(data, 0, data.length);
    }

    public static String toHex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(toHex(data[i]));
        }
        return sb.toString();
    }
}
