/*
 * Reads the firmware stream fully into memory when constructed; start() then splits that copy into
 * packets on a new thread and reports to the listener through a handler on the main looper. Every
 * report is posted to that one handler, so the listener sees onStart first, then progress in
 * packet order, then a single onSuccess or onError.
 */
package com.torrodor.ble.firmware;

import android.os.Handler;
import android.os.Looper;

import com.torrodor.ble.BleManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a firmware image to the dock over its BLE command channel in 16-byte packets, one after
 * the other on a worker thread, and reports start (packet count), progress (one per packet),
 * success or error on the main thread. A packet the dock's channel refuses ends the update.
 */
public final class FirmwareUpdater {
    /**
     * Packet length in bytes; only the last packet may be shorter.
     */
    static final int PACKET_SIZE = 16;

    private final BleManager manager;
    private final byte[] image;
    private final ConnectionListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ConnectionListener {
        void onStart(int total);

        void onProgress(int sent);

        void onSuccess();

        void onError();
    }

    /**
     * Copies the whole stream in 4096-byte reads and closes it, so the caller must not reuse the
     * stream; an IOException from reading reaches the caller.
     */
    public FirmwareUpdater(BleManager manager, InputStream firmware, ConnectionListener listener) throws IOException {
        this.manager = manager;
        this.listener = listener;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = firmware.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        firmware.close();
        this.image = out.toByteArray();
    }

    public final void start() {
        // Ceiling division: a 40-byte image gives (40 + 15) / 16 = 3 packets, the last holding 8
        // bytes; an empty image gives 0, and success is posted at once.
        final int total = (image.length + PACKET_SIZE - 1) / PACKET_SIZE;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(total);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int offset = 0; offset < image.length; offset += PACKET_SIZE) {
                    byte[] packet = new byte[Math.min(PACKET_SIZE, image.length - offset)];
                    System.arraycopy(image, offset, packet, 0, packet.length);
                    // A failed write posts onError and returns, so no later packet is sent and
                    // onSuccess is never posted.
                    if (!manager.writeBytes(packet)) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        });
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Each report carries 1, not a running total, so the listener adds
                            // them up to compare with the total from onStart.
                            listener.onProgress(1);
                        }
                    });
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        }, "firmware-update").start();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
