package com.torrodor.camera;

/**
 * What the live screen does as CameraView's live stream goes: started, restarted, stopped for a
 * restart, poor network, and lost network.
 */
public interface LiveController {
    void onReady();

    void onReconnecting();

    void onConnected();

    void onDisconnected();

    void onNetworkAbnormal();
}
