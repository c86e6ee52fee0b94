/*
 * Checks the byte-level frame format shared by FrameBuilder, FrameWriter and FrameParser. Outgoing
 * frames are captured through FrameWriter.setLink and checked for layout, checksum and chunking.
 * Incoming bytes go through FrameWriter.onData to listeners that call FrameParser.parse, which
 * posts Messages to a main-looper Handler, so the tests idle that looper before asserting.
 */
package galnotra.velronor.com.gimbal_lib.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import galnotra.velronor.com.gimbal_lib.connection.FrameWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FrameProtocolTest {

    @Test
    public void longFramesGoOutIn18ByteChunksWithLengthAndChecksum() {
        List<byte[]> chunks = new ArrayList<>();
        FrameWriter.setLink(chunk -> chunks.add(chunk));
        byte[] payload = new byte[15];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (0x70 + i);
        }
        // A 15-byte payload gives a 21-byte frame: two header bytes, a length of 19 (frame size
        // minus 2), a zero, the payload at 4..18, the checksum, and a closing 0xFF.
        byte[] frame = FrameBuilder.sendFrame(payload);

        assertEquals(21, frame.length);
        assertEquals(19, frame[2]);
        assertEquals(0, frame[3]);
        // The checksum is the length byte plus every payload byte, cut to its low byte.
        int sum = 19;
        for (byte b : payload) {
            sum += b;
        }
        assertEquals((byte) sum, frame[19]);
        assertEquals((byte) 0xFF, frame[20]);
        // The 21 bytes go out as 18 then 3, and joined in order they must equal the frame exactly.
        assertEquals(2, chunks.size());
        assertEquals(18, chunks.get(0).length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            joined.write(chunk, 0, chunk.length);
        }
        assertArrayEquals(frame, joined.toByteArray());
    }

    @Test
    public void repliesAreJoinedAcrossNotificationsAndBadChecksumsDropped() {
        List<Integer> seen = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Packs what and arg1 into one int, so each message compares as a single list
                // entry.
                seen.add(msg.what * 1000 + msg.arg1);
            }
        };
        FrameWriter.setDataListener(data -> FrameParser.parse(data, handler));
        // a listener added beside it (the settings screen's) parses the same replies
        FrameWriter.addDataListener(data -> FrameParser.parse(data, handler));
        FrameWriter device = FrameWriter.getInstance(RuntimeEnvironment.getApplication());
        // Checksum 0x38 is 6 + 0 + 2 + 0x30.
        byte[] ack = {(byte) 0xAA, 0x55, 6, 0, 2, 0x30, 0x38, (byte) 0xFF}; // roll angle ack

        // The ack arrives split after its length byte, so the parser must hold the first 3 bytes
        // and complete the frame on the next call.
        device.onData(new byte[]{(byte) 0xAA, 0x55, 6});
        device.onData(new byte[]{0, 2, 0x30, 0x38, (byte) 0xFF});
        byte[] corrupt = ack.clone();
        // Changing the checksum to 0x39 makes the frame fail its check, so it posts nothing.
        corrupt[6] = 0x39;
        device.onData(corrupt);
        device.onData(ack);
        ShadowLooper.idleMainLooper();

        // Two good frames, each seen by two listeners, give four entries; the corrupt frame adds
        // none.
        assertEquals(List.of(48302, 48302, 48302, 48302), seen);
    }

    @Test
    public void sensorFrameHandsOnItsAngles() {
        double[][] seen = new double[1][];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                seen[0] = msg.getData().getDoubleArray("sensorData");
            }
        };
        // angles 182, 364 and 0 (1, 2 and 0 degrees), then the single bytes 5 and 6
        FrameParser.parse(new byte[]{(byte) 0xAA, 0x55, 14, 0, 1, (byte) 0x84, (byte) 0xB6, 0, 0x6C, 1, 0, 0, 5, 6,
                (byte) 0xC1, (byte) 0xFF}, handler);
        ShadowLooper.idleMainLooper();

        // Angles are read low byte first, so 0xB6,0x00 is 182 and 0x6C,0x01 is 364; a delta of 0
        // demands exact values.
        assertArrayEquals(new double[]{1, 2, 0, 5, 6}, seen[0], 0);
    }
}
