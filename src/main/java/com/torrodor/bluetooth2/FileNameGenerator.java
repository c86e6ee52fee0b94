package com.torrodor.bluetooth2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for new media files from the current time, e.g. "20240131_142501_123"; a name is never
 * handed out twice by one generator.
 */
public final class FileNameGenerator {

    /**
     * SimpleDateFormat is not thread-safe, so generate is synchronized.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
    private String lastName;
    private int repeat;

    public synchronized String generate() {
        String name = format.format(new Date());
        // Same millisecond as the last name: a counter is appended, e.g. "..._123_1", then
        // "..._123_2".
        if (name.equals(lastName)) {
            repeat++;
            return name + "_" + repeat;
        }
        lastName = name;
        repeat = 0;
        return name;
    }
}
