package com.torrodor.application;

import android.app.Activity;
import android.content.Context;

import com.torrodor.ble.BleManager;
import com.torrodor.bluetooth2.ProductCatalog;

import galnotra.velronor.com.gimbal_lib.connection.FrameWriter;

/**
 * The torrodor side's shared objects: one instance for the whole process, holding the services
 * that live longer than one screen.
 */
public final class App {

    /**
     * The instance is made when the class loads, so getInstance needs no lock.
     */
    private static final App instance = new App();

    /**
     * Both services are fixed for the life of the process, and their stop() does nothing.
     */
    private final NetworkService localBroadcaster = new NetworkService();
    private final NetworkService socketServer = new NetworkService();

    private BleManager dockClient;
    private BleManager remoteClient;

    private App() {
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The BLE link to the dock, made on first use and then bound to the activity that asks. The
     * gimbal screens' FrameWriter writes through it and hears its data.
     */
    public synchronized BleManager getDockClient(Activity activity) {
        if (dockClient == null) {
            dockClient = new BleManager();
            // The link is set once, when the dock client is made. Each write goes through the
            // dockClient field, which is never replaced after that.
            FrameWriter.setLink(new FrameWriter.Link() {
                @Override
                public boolean writeBytes(byte[] data) {
                    return dockClient.writeBytes(data);
                }
            });
            // The FrameWriter comes from the activity that asked first. Later callers only rebind
            // the BLE link to themselves.
            final FrameWriter frameWriter = FrameWriter.getInstance(activity);
            dockClient.setDockDataListener(new BleManager.DockDataListener() {
                @Override
                public void onData(byte[] data) {
                    frameWriter.onData(data);
                }
            });
        }
        // Every call rebinds the link, so it always follows the activity that asked last.
        dockClient.setActivity(activity);
        return dockClient;
    }

    /**
     * The BLE link to the remote, made on first use and then bound to the activity that asks.
     */
    public synchronized BleManager getRemoteClient(Activity activity) {
        if (remoteClient == null) {
            remoteClient = new BleManager();
        }
        remoteClient.setActivity(activity);
        return remoteClient;
    }

    /**
     * @return the dock link if one was made, else null (asking never makes one)
     */
    public BleManager getDevice(Context context) {
        // The context is not used. The result is null until getDockClient has run once.
        return dockClient;
    }

    /**
     * The label analytics events carry: the product the user chose.
     */
    public String getAnalyticsId(Context context) {
        return ProductCatalog.getChoiceProduct(context);
    }

    public NetworkService getLocalBroadcaster(Context context) {
        return localBroadcaster;
    }

    public NetworkService getSocketServer(Context context) {
        return socketServer;
    }

    /**
     * A network service that a screen stops when it goes to the background. Nothing in this app
     * starts one, so stopping has nothing to do.
     */
    public static final class NetworkService {
        public void stop() {
        }
    }
}
