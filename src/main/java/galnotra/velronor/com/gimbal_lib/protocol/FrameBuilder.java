/*
 * Builds outgoing frames and passes them to FrameWriter.write in pieces. The three sendCommand
 * helpers pack a command id and arguments into a payload array. sendFrame wraps that payload in a
 * 0xAA 0x55 header, a little-endian length, an additive checksum and a 0xFF trailer. It blocks its
 * caller for 65 ms after each piece and returns the whole frame.
 */
package galnotra.velronor.com.gimbal_lib.protocol;

import galnotra.velronor.com.gimbal_lib.connection.FrameWriter;

public final class FrameBuilder {
    static int version = 1;
    static int signedMode = -128;
    static byte frameCommand;
    private static int chunkSize = 18;
    public static String logTag = "ll/send DataSendBase======";

    public static byte[] sendCommand(int commandId, byte argument) {
        return sendFrame(new byte[]{(byte) commandId, argument});
    }

    public static byte[] sendCommandWithExtra(int commandId, byte argument, int extraValue) {
        return sendFrame(new byte[]{(byte) commandId, argument, (byte) extraValue});
    }

    public static byte[] sendCommandWithValues(int commandId, int modeValue, int value) {
        // The second payload byte is always -127 (0x81), so this payload is four bytes long.
        return sendFrame(new byte[]{(byte) commandId, (byte) -127, (byte) modeValue, (byte) value});
    }

    /**
     * data must hold at least one byte, since data[0] is read. Example: payload {0x10, 0x05} gives
     * the 8-byte frame AA 55 06 00 10 05 1B FF.
     */
    public static byte[] sendFrame(byte[] data) {
        int length = data.length;
        byte[] frame = new byte[(6 + length)];
        byte b = data[0];
        frameCommand = b;
        if (signedMode == 0) {
            frameCommand = (byte) (b | 0);
        } else {
            frameCommand = (byte) (b | 0xffffff80);
        }
        frame[0] = (byte) 170;
        frame[1] = (byte) 85;
        // Bytes 2-3: frame length without the header, little-endian
        int j = (frame.length - 2) & 255;
        frame[2] = (byte) j;
        j = (frame.length - 2) >> 8;
        frame[3] = (byte) j;
        System.arraycopy(data, 0, frame, 4, data.length);
        byte checkValue = (byte) 0;
        // The checksum is the byte-wrapped sum of indices 2 to length-3, meaning the two length
        // bytes plus the payload; in the example 06+00+10+05 = 0x1B.
        for (int i = 2; i <= (frame.length - 2) - 1; i++) {
            checkValue = (byte) (checkValue + frame[i]);
        }
        frame[frame.length - 2] = checkValue;
        frame[frame.length - 1] = (byte) -1;
        // Written out in chunks of chunkSize bytes, the remainder last
        int groupCount = frame.length / chunkSize;
        int chunk = 0;
        // An 8-byte frame gives groupCount 0, so a single pass writes all 8 bytes; a 40-byte frame
        // writes 18, 18, then 4. When the length is an exact multiple of 18, the final pass writes
        // an empty array.
        while (chunk < groupCount + 1) {
            if (chunk < groupCount) {
                byte[] tempBuffer = new byte[chunkSize];
                System.arraycopy(frame, chunkSize * chunk, tempBuffer, 0, chunkSize);
                FrameWriter.write(tempBuffer);
            } else {
                byte[] tempBuffer = new byte[(frame.length % chunkSize)];
                System.arraycopy(frame, groupCount * chunkSize, tempBuffer, 0, tempBuffer.length);
                FrameWriter.write(tempBuffer);
            }
            try {
                // The pause follows every piece, including the last; an interrupt is printed and
                // the loop carries on.
                Thread.sleep(65);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            chunk++;
        }
        return frame;
    }
}
