/*
 * Sends two fixed two-byte frames through the frame builder, 100 ms apart, on the background
 * thread that each onResume starts.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import galnotra.velronor.com.gimbal_lib.protocol.FrameBuilder;

final class HandshakeRunnable implements Runnable {
    HandshakeRunnable(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        FrameBuilder.sendFrame(new byte[]{-128, -100});

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        FrameBuilder.sendFrame(new byte[]{-128, 52});
    }

    final UpgradeActivity activity;
}
