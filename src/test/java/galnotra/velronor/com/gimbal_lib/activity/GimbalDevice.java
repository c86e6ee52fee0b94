package galnotra.velronor.com.gimbal_lib.activity;

import galnotra.velronor.com.gimbal_lib.connection.FrameWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * The gimbal as the tests play it: it is FrameWriter's link, joins the chunks the app writes into
 * frames and answers each one through the path the link hands the device's bytes on (onData).
 */
final class GimbalDevice implements FrameWriter.Link {
    interface Answers {
        int[][] to(int axis, int command, byte[] frame);
    }

    /**
     * Screens write from their own threads while the test reads, so the list is copy-on-write.
     */
    final List<byte[]> frames = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final Answers answers;

    GimbalDevice(Answers answers) {
        this.answers = answers;
        // The link is process-wide; each new device replaces the one from the previous test.
        FrameWriter.setLink(this);
    }

    @Override
    public synchronized boolean writeBytes(byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        byte[] b = pending.toByteArray();
        // The length field counts every byte but the first two, so the frame is complete once
        // field + 2 bytes are in.
        if (b.length >= 4 && b.length >= ((b[2] & 255) | (b[3] & 255) << 8) + 2) {
            pending.reset();
            frames.add(b);
            // Replies are handed back synchronously, inside the app's own write call.
            for (int[] reply : answers.to(b[4] & 255, b[5] & 255, b)) {
                FrameWriter.getInstance(RuntimeEnvironment.getApplication()).onData(frame(reply));
            }
        }
        return true;
    }

    /** AA 55, length less 2 (little-endian), payload, 8-bit sum of bytes 2 .. end-3, FF. */
    static byte[] frame(int... payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xAA;
        f[1] = 0x55;
        f[2] = (byte) (f.length - 2);
        f[3] = (byte) ((f.length - 2) >> 8);
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
        }
        for (int i = 2; i < f.length - 2; i++) {
            f[f.length - 2] += f[i];
        }
        f[f.length - 1] = (byte) 0xFF;
        return f;
    }

    boolean sent(int... payload) {
        for (byte[] f : frames) {
            // Whole frames are compared, checksum included, so a payload only matches when it is
            // sent exactly.
            if (Arrays.equals(f, frame(payload))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds: the screens poll on their own threads. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // 60 s covers threads that poll at their own pace.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static int[][] none() {
        // An empty answer means the device stays silent for that command.
        return new int[0][];
    }
}
