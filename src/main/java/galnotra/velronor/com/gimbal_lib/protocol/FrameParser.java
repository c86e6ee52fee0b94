/*
 * Collects incoming bytes into frames and turns each frame into an Android Message for the
 * caller's Handler. parse appends each chunk to a shared receive buffer. It then looks for a 0xAA
 * 0x55 start, a 0xFF at the buffer's end and a matching checksum, copies the frame into frameBytes
 * and clears the buffer. The command byte at index 5 picks a switch case, which sets what and arg
 * fields, fills a Bundle, or stores decoded values in static fields of the settings and
 * calibration activities. The read helpers all index frameBytes, so they see only the last
 * extracted frame; all of this state is static and shared across calls.
 */
package galnotra.velronor.com.gimbal_lib.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.common.util.codec.hex.HexUtil;

import galnotra.velronor.com.gimbal_lib.activity.CalibrateActivity;
import galnotra.velronor.com.gimbal_lib.activity.SettingActivity;
import galnotra.velronor.com.gimbal_lib.activity.SettingMotorActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class FrameParser {
    static int stateIdle = 0;
    static int stateSync = 1;
    public static byte currentCommand;
    private static int modeValue;
    public static String logTag = "ll/DataCheckBase====";
    /**
     * Indices into frameBytes, where index 0 is the 0xAA start byte: 4 is the mode, 5 the command,
     * and 6 onward the data.
     */
    private static int modeOffset = 4;
    private static int cmdOffset = 5;
    private static int dataOffset = 6;
    private static int dataOffset2 = 7;
    private static int dataOffset3 = 8;
    private static int dataOffset4 = 9;
    private static int dataOffset5 = 10;
    private static int dataOffset6 = 11;
    /**
     * Holds bytes across parse calls until a frame ending in 0xFF has arrived; it is replaced by a
     * new list once a frame is taken or fails its checksum.
     */
    static List<Byte> receiveBuffer = new ArrayList<>();
    static boolean frameFound = false;
    static int receivedCount = 0;
    static int frameStart = 0;
    static List<Byte> frameBytes = new ArrayList<>();
    /**
     * Running sum used during the check; it is reset to 0 after both a match and a mismatch, so
     * each check starts from zero.
     */
    static byte checksum = 0;
    static int bufferLength = 0;
    static byte[] lastPacket = null;
    private static int lengthBase = 18;

    /**
     * Returns without sending anything until a complete frame is present. If an exception is
     * caught inside the try, the switch still runs, using the earlier currentCommand and
     * frameBytes.
     */
    public static void parse(byte[] data, Handler handler) {
        List<Byte> receivedFrame = null;
        try {
            for (byte b : data) {
                receiveBuffer.add(b);
            }
            bufferLength = receiveBuffer.size();
            // A buffer of seven bytes or fewer waits for more data.
            if (bufferLength > 7) {
                int i = 0;
                // A frame starts with 0xAA 0x55, ends with 0xFF and carries a checksum in the byte before it
                while (i + 5 < bufferLength) {
                    if (HexUtil.toHex(receiveBuffer.get(i).byteValue()).equals(HexUtil.toHex((byte) -86)) &&
                            HexUtil.toHex(receiveBuffer.get(i + 1).byteValue()).equals(HexUtil.toHex((byte) 85))) {
                        // The end test looks at the last byte of the whole buffer, not at a
                        // position taken from the length field. If that byte is not 0xFF, the scan
                        // stops and the bytes stay buffered for the next call.
                        if (HexUtil.toHex(receiveBuffer.get(bufferLength - 1).byteValue()).equals(HexUtil.toHex((byte) -1))) {
                            for (int pos = i + 2; pos <= bufferLength - 3; pos++) {
                                checksum = (byte) (checksum + receiveBuffer.get(pos).byteValue());
                            }
                            // A mismatch discards every buffered byte, so a frame with a bad
                            // checksum is dropped rather than scanned again.
                            if (receiveBuffer.get(bufferLength - 2).byteValue() != checksum) {
                                checksum = (byte) 0;
                                receiveBuffer = new ArrayList<>();
                                break;
                            }
                            // Bytes before the start marker are left out of the copied frame.
                            frameStart = i;
                            frameFound = true;
                            break;
                        } else {
                            break;
                        }
                    }
                    i++;
                }
            }
            if (frameFound) {
                frameBytes = new ArrayList<>();
                for (int index = frameStart; index < bufferLength; index++) {
                    frameBytes.add(receiveBuffer.get(index));
                }
                frameFound = false;
                checksum = (byte) 0;
                receiveBuffer = new ArrayList<>();
                System.out.println(logTag + " GET getData = " + frameBytes + " size = " + frameBytes.size());
                receivedFrame = frameBytes;
            }
            if (receivedFrame == null) {
                return;
            }
            byte cmd;
            if (receivedFrame == null) {
                cmd = (byte) 0;
            } else {
                if (cmdOffset > receivedFrame.size() - 1) {
                    cmdOffset = receivedFrame.size() - 1;
                }
                cmd = receivedFrame.get(cmdOffset).byteValue();
            }
            System.out.println(logTag + "CMD " + cmd);
            currentCommand = cmd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unknown command bytes reach the default case and send nothing.
        Message msg = new Message();
        int alarmCode;
        switch (currentCommand) {
            case (byte) -128:
                msg.what = -128;
                // Bit 7 of the mode is masked off: mode 0x82 (130) gives 2 + 800 = 802.
                msg.arg1 = (readUnsigned(modeOffset) & 127) + 800;
                handler.sendMessage(msg);
                return;
            case (byte) -127:
                msg.what = -127;
                modeValue = readUnsigned(modeOffset);
                // Modes 1-3 are accepted with or without bit 7 set; any other mode leaves arg1 at
                // 0, but the message is still sent.
                if (modeValue == 1 || modeValue == 129) {
                    msg.arg1 = 811;
                }
                if (modeValue == 2 || modeValue == 130) {
                    msg.arg1 = 812;
                }
                if (modeValue == 3 || modeValue == 131) {
                    msg.arg1 = 813;
                }
                handler.sendMessage(msg);
                return;
            case (byte) -126:
                msg.what = -126;
                msg.arg1 = (readUnsigned(modeOffset) & 127) + 820;
                handler.sendMessage(msg);
                return;
            case (byte) -125:
                msg.what = -125;
                modeValue = readUnsigned(modeOffset);
                // Here the message is sent only for modes 1-3 or 129-131. Before sending, byte 6
                // is stored as the motor angle and, when extraModeEnabled is set, byte 7 as the
                // motor mode.
                if (modeValue == 1 || modeValue == 129) {
                    msg.arg1 = 831;
                    SettingMotorActivity.motor1Angle = readUnsigned(dataOffset);
                    if (SettingMotorActivity.extraModeEnabled) {
                        SettingMotorActivity.motor1Mode = readUnsigned(dataOffset2);
                    }
                    handler.sendMessage(msg);
                }
                if (modeValue == 2 || modeValue == 130) {
                    msg.arg1 = 832;
                    SettingMotorActivity.motor2Angle = readUnsigned(dataOffset);
                    if (SettingMotorActivity.extraModeEnabled) {
                        SettingMotorActivity.motor2Mode = readUnsigned(dataOffset2);
                    }
                    handler.sendMessage(msg);
                }
                if (modeValue == 3 || modeValue == 131) {
                    msg.arg1 = 833;
                    SettingMotorActivity.motor3Angle = readUnsigned(dataOffset);
                    if (SettingMotorActivity.extraModeEnabled) {
                        SettingMotorActivity.motor3Mode = readUnsigned(dataOffset2);
                    }
                    handler.sendMessage(msg);
                    return;
                }
                return;
            case (byte) -124:
                msg.what = -124;
                Bundle data2 = new Bundle();
                // sensorData holds three angles at bytes 6-7, 8-9, 10-11 and two single bytes at
                // 12 and 13, and goes to the handler in the Bundle under "sensorData".
                double[] sensorData = new double[]{readAngle(dataOffset, dataOffset2), readAngle(dataOffset3, dataOffset4), readAngle(dataOffset5, dataOffset6), readUnsigned(dataOffset6 + 1), readUnsigned(dataOffset6 + 2)};
                data2.putDoubleArray("sensorData", sensorData);
                msg.setData(data2);
                handler.sendMessage(msg);
                return;
            case (byte) -123:
                msg.what = -123;
                modeValue = readUnsigned(modeOffset);
                // Each axis stores bytes 6, 7 and 8 in SettingActivity before sending; other modes
                // send nothing.
                if (modeValue == 1 || modeValue == 129) {
                    msg.arg1 = 851;
                    SettingActivity.pitchValue = readUnsigned(dataOffset);
                    SettingActivity.pitchSubValue = readUnsigned(dataOffset2);
                    SettingActivity.pitchTrimValue = readUnsigned(dataOffset3);
                    handler.sendMessage(msg);
                }
                if (modeValue == 2 || modeValue == 130) {
                    msg.arg1 = 852;
                    SettingActivity.rollValue = readUnsigned(dataOffset);
                    SettingActivity.rollSubValue = readUnsigned(dataOffset2);
                    SettingActivity.rollTrimValue = readUnsigned(dataOffset3);
                    handler.sendMessage(msg);
                }
                // Mode 128 is also handled as the third axis here. Only this branch stores byte 9
                // as motorMode.
                if (modeValue == 128 || modeValue == 3 || modeValue == 131) {
                    msg.arg1 = 853;
                    SettingActivity.yawValue = readUnsigned(dataOffset);
                    SettingActivity.yawSubValue = readUnsigned(dataOffset2);
                    SettingActivity.yawTrimValue = readUnsigned(dataOffset3);
                    SettingActivity.motorMode = readUnsigned(dataOffset4);
                    handler.sendMessage(msg);
                    return;
                }
                return;
            case (byte) -111:
                msg.what = -111;
                msg.arg1 = 911;
                // readSigned keeps the sign, giving -128..127, and does not clamp its index, so a
                // frame shorter than 8 bytes throws here, outside the try.
                SettingActivity.trimValueFirst = readSigned(dataOffset);
                SettingActivity.trimValueSecond = readSigned(dataOffset2);
                handler.sendMessage(msg);
                return;
            case (byte) -110:
                msg.what = -110;
                modeValue = readUnsigned(modeOffset);
                // Other modes send -110 with arg1 left at 0.
                if (modeValue == 1 || modeValue == 129) {
                    msg.arg1 = 921;
                }
                if (modeValue == 2 || modeValue == 130) {
                    msg.arg1 = 922;
                }
                handler.sendMessage(msg);
                return;
            case (byte) -106:
                msg.what = -106;
                handler.sendMessage(msg);
                return;
            case (byte) -100:
                msg.what = -100;
                if (receivedFrame != null) {
                    // The serial is the 16 bytes at indices 6-21; a shorter frame throws
                    // IndexOutOfBoundsException, which is not caught here.
                    byte[] sn = new byte[16];
                    for (int j = 0; j < sn.length; j++) {
                        sn[j] = receivedFrame.get(dataOffset + j);
                    }
                    String address = decodeSerial(sn);
                    Bundle bundle = new Bundle();
                    bundle.putString("sn", address);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    return;
                }
                return;
            case (byte) -32:
                // If byte 6 equals 255, the message is -32; any other value gives -17.
                if (readUnsigned(dataOffset) == 255) {
                    msg.what = -32;
                } else {
                    msg.what = -17;
                }
                handler.sendMessage(msg);
                return;
            case (byte) -29:
                msg.what = -29;
                int mode = readUnsigned(modeOffset);
                alarmCode = readUnsigned(dataOffset);
                // arg1 copies the mode only for 1, 2 or 3; other modes leave both arg1 and arg2 at
                // 0.
                if (mode == 1) {
                    msg.arg1 = 1;
                    msg.arg2 = alarmCode;
                }
                if (mode == 2) {
                    msg.arg1 = 2;
                    msg.arg2 = alarmCode;
                }
                if (mode == 3) {
                    msg.arg1 = 3;
                    msg.arg2 = alarmCode;
                }
                handler.sendMessage(msg);
                return;
            case (byte) -15:
                msg.what = -15;
                handler.sendMessage(msg);
                return;
            case (byte) -13:
                msg.what = -13;
                handler.sendMessage(msg);
                return;
            case (byte) 1:
                msg.what = 1;
                handler.sendMessage(msg);
                return;
            case (byte) 2:
                msg.what = 2;
                handler.sendMessage(msg);
                return;
            case (byte) 48:
                msg.what = 48;
                // Same masking as the other mode cases: mode 0x81 gives 1 + 300 = 301.
                msg.arg1 = (readUnsigned(modeOffset) & 127) + 300;
                handler.sendMessage(msg);
                return;
            case (byte) 52:
                msg.what = 52;
                // Bytes 8 and 9 go out unchanged as arg1 and arg2.
                alarmCode = readUnsigned(dataOffset3);
                int alarmCode1 = readUnsigned(dataOffset4);
                msg.arg1 = alarmCode;
                msg.arg2 = alarmCode1;
                handler.sendMessage(msg);
                return;
            case (byte) 64:
                // Three signed 16-bit values from byte pairs 6-7, 8-9 and 10-11 are stored in
                // CalibrateActivity before the message is sent; bytes FF FF read as -1.
                int delta_x = (int) readSignedShort(dataOffset, dataOffset2);
                int delta_y = (int) readSignedShort(dataOffset3, dataOffset4);
                int delta_z = (int) readSignedShort(dataOffset5, dataOffset6);
                int[] deltas = new int[]{delta_x, delta_y, delta_z};
                CalibrateActivity.p_X = deltas[0];
                CalibrateActivity.p_Y = deltas[1];
                CalibrateActivity.p_Z = deltas[2];
                msg.what = 64;
                handler.sendMessage(msg);
                return;
            case (byte) 65:
                // Same layout as command 64, but the values go to the r_ fields.
                int angle_x = (int) readSignedShort(dataOffset, dataOffset2);
                int angle_y = (int) readSignedShort(dataOffset3, dataOffset4);
                int angle_z = (int) readSignedShort(dataOffset5, dataOffset6);
                int[] angles = new int[]{angle_x, angle_y, angle_z};
                CalibrateActivity.r_X = angles[0];
                CalibrateActivity.r_Y = angles[1];
                CalibrateActivity.r_Z = angles[2];
                msg.what = 65;
                handler.sendMessage(msg);
                return;
            case (byte) 69:
                int alarmResult;
                msg.what = 69;
                int alarm = readUnsigned(dataOffset);
                // Only the single-bit values 1 to 32 map to their own codes; 0, combined bits such
                // as 3, and all other values give 4500.
                if (alarm == 1) {
                    alarmResult = 451;
                } else if (alarm == 2) {
                    alarmResult = 452;
                } else if (alarm == 4) {
                    alarmResult = 454;
                } else if (alarm == 8) {
                    alarmResult = 458;
                } else if (alarm == 16) {
                    alarmResult = 4510;
                } else if (alarm == 32) {
                    alarmResult = 4520;
                } else {
                    alarmResult = 4500;
                }
                msg.arg1 = alarmResult;
                handler.sendMessage(msg);
                return;
            case (byte) 73:
                msg.what = 73;
                // Mode 0x81 gives 1 + 490 = 491.
                msg.arg1 = (readUnsigned(modeOffset) & 127) + 490;
                handler.sendMessage(msg);
                return;
            case (byte) 76:
                msg.what = 76;
                handler.sendMessage(msg);
                return;
            default:
                return;
        }
    }

    // Little-endian 16-bit value scaled by 1/182 and wrapped into the -180..180 range
    private static float readAngle(int LSB, int MSB) {
        // An index past the end reads the last byte instead. Example: LSB 0x00 and MSB 0x40 give
        // 16384 / 182 ≈ 90.02; MSB 0xC0 gives 49152 / 182 ≈ 270.07, which wraps to ≈ -89.93.
        int i;
        if (LSB > frameBytes.size() - 1) {
            i = frameBytes.size() - 1;
        } else {
            i = LSB;
        }
        int LSBINT = Integer.parseInt(HexUtil.toHex(frameBytes.get(i).byteValue()), 16);
        if (MSB > frameBytes.size() - 1) {
            i = frameBytes.size() - 1;
        } else {
            i = MSB;
        }
        int MSBINT = Integer.parseInt(HexUtil.toHex(frameBytes.get(i).byteValue()), 16);
        float f = (float) ((MSBINT << 8) | LSBINT);
        f = (float) (f / 182.0d);
        if (f > 180.0f) {
            f -= 360.0f;
        }
        return f;
    }

    /**
     * Returns the byte at offset as 0..255, parsed back from its hex text. An offset past the end
     * reads the frame's last byte instead of throwing.
     */
    private static int readUnsigned(int offset) {
        int os = offset;
        if (offset > frameBytes.size() - 1) {
            os = frameBytes.size() - 1;
        }
        return Integer.parseInt(HexUtil.toHex(frameBytes.get(os).byteValue()), 16);
    }

    private static int readSigned(int offset) {
        return frameBytes.get(offset).byteValue();
    }

    // Little-endian 16-bit value interpreted as signed
    private static float readSignedShort(int LSB, int MSB) {
        // Unlike readUnsigned, neither index is clamped, so a short frame throws. Example: bytes
        // 0x10, 0x27 give 0x2710 = 10000; bytes 0xF0, 0xD8 give 55536 - 65536 = -10000.
        float LSBINT = Integer.parseInt(HexUtil.toHex(frameBytes.get(LSB).byteValue()), 16);
        float result = (256 * Integer.parseInt(HexUtil.toHex(frameBytes.get(MSB).byteValue()), 16)) + LSBINT;
        if (result > 32768.0f) {
            result -= 65536.0f;
        }
        System.out.println(logTag + "result " + result);
        return result;
    }

    /**
     * Each of the 16 bytes becomes one character in ISO-8859-1. Every Java platform must support
     * that charset, so the null return is not reached in practice.
     */
    private static String decodeSerial(byte[] buffer) {
        byte[] serialBuffer = new byte[16];
        System.arraycopy(buffer, 0, serialBuffer, 0, serialBuffer.length);
        try {
            return new String(serialBuffer, "ISO8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
