/*
 * Holds a fixed header string and sends a status request frame with payload bytes 0 and 76.
 */
package galnotra.velronor.com.gimbal_lib.protocol;

public final class GimbalCommands {
    private static String header = "HGS";
    private static int versionCode = 21;

    public static String getHeader() {
        return header;
    }

    public static void requestStatus() {
        FrameBuilder.sendFrame(new byte[]{0, 76});
    }
}
