package com.torrodor.camera;

/**
 * Degrees as the EXIF rational triple "degrees/1,minutes/1,seconds*1000/1000"; the sign is
 * dropped (the caller writes the N/S or E/W reference).
 */
public final class GpsConverter {

    private GpsConverter() {
    }

    public static String convert(double coordinate) {
        double value = Math.abs(coordinate);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        value = (value - minutes) * 60;
        // Seconds are kept to thousandths, e.g. 37.7749 gives "37/1,46/1,29640/1000".
        int seconds = (int) Math.round(value * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }
}
