package galnotra.velronor.com.gimbal_lib.connection;

import android.content.Context;

import java.io.ByteArrayOutputStream;

/**
 * The gimbal's connection. FrameBuilder writes each chunk of a frame here, and the bytes the
 * device sends back come in through onData and go on to the screens' DataListeners. The link to
 * the device is the dock's Bluetooth client: its writeBytes takes the chunks (setLink) and its
 * DockDataListener.onData has the same form as onData here.
 */
public final class FrameWriter {
    /**
     * All state but pending is static and shared, whether or not the caller went through
     * getInstance.
     */
    private static FrameWriter instance;
    private static Link link;
    private static DataListener dataListener;
    private static DataListener addedListener;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public static synchronized FrameWriter getInstance(Context context) {
        if (instance == null) {
            instance = new FrameWriter();
        }
        return instance;
    }

    public static void setLink(Link deviceLink) {
        link = deviceLink;
    }

    /** Without a link to the device, the chunk goes nowhere. */
    public static boolean write(byte[] data) {
        // Read once, so a setLink(null) from another thread between the check and the call cannot
        // cause a NullPointerException.
        Link current = link;
        return current != null && current.writeBytes(data);
    }

    /** One screen at a time sets its listener: the screen that sets it last gets the device's replies. */
    public static void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    /** Kept beside the one set with setDataListener: it still hears the device when a screen sets one. */
    public static void addDataListener(DataListener listener) {
        addedListener = listener;
    }

    /**
     * Bytes from the device, as its link hands them on. They go on once they end in FF, where
     * FrameParser acts: two listeners each parsing the parts of a reply split over notifications
     * would add them twice to the parser's one buffer.
     */
    public void onData(byte[] data) {
        // Example: chunks AA 01 and then 02 FF reach the listeners once, as AA 01 02 FF.
        pending.write(data, 0, data.length);
        // An empty chunk is kept waiting and never flushes.
        if (data.length == 0 || data[data.length - 1] != (byte) 0xFF) {
            return;
        }
        byte[] joined = pending.toByteArray();
        // Cleared before the listeners run, so bytes arriving while they run start a new reply.
        pending.reset();
        DataListener current = dataListener;
        if (current != null) {
            // Both listeners get the same array.
            current.onDataReceived(joined);
        }
        DataListener added = addedListener;
        if (added != null) {
            added.onDataReceived(joined);
        }
    }

    public interface DataListener {
        void onDataReceived(byte[] data);
    }

    public interface Link {
        boolean writeBytes(byte[] data);
    }
}
