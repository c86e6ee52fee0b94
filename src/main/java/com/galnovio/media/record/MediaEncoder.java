package com.galnovio.media.record;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;

/**
 * Stand-in for the native video/audio encoder (its C library is not part of the project): it
 * keeps the Java contract - init, encode calls, stop, listener callbacks - and writes the raw
 * frames and audio it is given, unencoded, to the output path, so a recording still ends as a
 * file and reports onComplete. A live stream (an rtmp:// output) takes the frames and drops them.
 */
public abstract class MediaEncoder {

    public enum ErrorCode {
        ERROR_UNKONWN, ERROR_INIT, ERROR_WRITE
    }

    public enum AbnormalCode {
        ABNORMAL_NETWORK_POOR
    }

    public interface OnRecordListener {
        void onComplete();

        void onCancel();

        void onAbnormal(AbnormalCode code);

        void onError(ErrorCode error, String trace);
    }

    /**
     * May be null; every callback checks for it first.
     */
    private OnRecordListener listener;
    private OutputStream output;

    public final void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the output; returns 1 when ready, 0 (after onError) when the file cannot be opened.
     */
    protected final synchronized int init(int rate, int width, int height, String preset, int rotate,
                                          int sampleRate, int channels, String path, int audioSource) {
        try {
            // A live stream's RTMP ingest can't be reached here: its frames are taken and dropped.
            output = path.startsWith("rtmp://") ? OutputStream.nullOutputStream() : new FileOutputStream(path);
            return 1;
        } catch (IOException e) {
            error(ErrorCode.ERROR_INIT.ordinal(), e.toString());
            return 0;
        }
    }

    protected final synchronized void encodeVideo(byte[] frame, long timestampMs) {
        // The whole frame is written. Only audio takes a length, which must not exceed
        // data.length.
        write(frame, frame.length);
    }

    protected final synchronized void encodeAudio(byte[] data, int length) {
        write(data, length);
    }

    private void write(byte[] data, int length) {
        // After stop or a failed init, output is null and data is dropped without a callback.
        if (output != null) {
            try {
                output.write(data, 0, length);
            } catch (IOException e) {
                // A failed write reports onError but keeps the output open, so later calls write
                // again.
                error(ErrorCode.ERROR_WRITE.ordinal(), e.toString());
            }
        }
    }

    /** The frames are written as they come; this stand-in does not rotate them. */
    public final void setVideoRotate(int rotate) {
    }

    /**
     * Frames handed in but not yet written; this encoder writes at once, so always 0.
     */
    protected final int getMaxLeaveSize() {
        return 0;
    }

    /**
     * Closes the output and reports the finished file.
     */
    protected final void stop() {
        boolean wasOpen;
        // The close happens under the same lock as the encode calls, so no write lands in a
        // closing stream. onComplete runs outside the lock.
        synchronized (this) {
            // A second stop, or a stop after a failed init, reports nothing.
            wasOpen = output != null;
            if (wasOpen) {
                try {
                    output.close();
                } catch (IOException e) {
                    // A failed close still clears the output and still reports onComplete.
                    e.printStackTrace();
                }
                output = null;
            }
        }
        if (wasOpen && listener != null) {
            listener.onComplete();
        }
    }

    protected final void error(int code, String trace) {
        if (listener != null) {
            // The code must be an ErrorCode ordinal; values()[code] throws for any other value.
            listener.onError(ErrorCode.values()[code], trace);
        }
    }
}
