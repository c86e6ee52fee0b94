package com.torrodor.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.common.util.codec.hex.HexUtil;
import com.torrodor.application.App;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.lib.AddressPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen's view of Bluetooth LE: scans for the chosen product's docks and remotes, lists them
 * as {@link BleDevice}s, and connects a picked one through the app's dock or remote link
 * ({@link App#getDockClient}, {@link App#getRemoteClient}), which it asks for only when needed.
 */
public class DockManager {

    /** Dock names every product accepts when the catalogue gives none. */
    public static final String[] deviceNames = {"FieBot-Dock", "FieBot-Dock2", "FieBot-Dock2L", "Gimbal-Dock",
            "Gimbal-Dock2", "Gimbal-D1", "AFI", "AFI-V3", "GIMBAL_22", "SwiftCam-Live", "RK-S8", "SP-G6", "PinChuang",
            "wewow", "sunfly", "SUNFLY", "ZMO-GIMBAL", "Genie-Dock", "Genie-Dock2", "Genie-Dock3", "GenieIR-Dock",
            "Genie-AFu2", "A-Fu", "X Selfie-Dock", "Picbot-Dock", "Picbot-Dock-BLE", " Picbot-Dock-BLE", "FM360-Dock",
            "S-photo-S", "Stick-Robot", "Stick-RobotS", "WONEW BR17-BLE", "Wonew BR17-BLE", "Smart SelfieStick",
            "Lumi Elfi", "Selfie_Stick_BLE", "i-Smile_BLE"};
    /** Remote names every product accepts when the catalogue gives none. */
    public static final String[] secondaryDeviceNames = {"FieBot-Remote"};

    private final Activity activity;
    private final Handler handler = new Handler();
    private final BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private boolean scanning = false;

    private final List<BleDevice> docks = new ArrayList<BleDevice>();
    private final List<BleDevice> remotes = new ArrayList<BleDevice>();

    private BleManager dock;
    private BleManager remote;

    private ScanListener scanListener;
    private DeviceFoundCallback deviceFoundCallback;
    private DeviceLostCallback deviceLostCallback;
    private ConnectedCallback connectedCallback;
    private com.torrodor.dock.ble.DockDataListener dataListener;
    private final List<DeviceListener> deviceListeners = new ArrayList<DeviceListener>();

    /** How the dock is mounted, 1 or 2 as the dock reports it; 0 until it does. */
    public int dockOrientation;
    /**
     * This stays 0 until the dock reports a level. It is package-private, so it is set from within
     * this package.
     */
    int irSensitivity;
    /** The dock's firmware version as it reports it; 0 until it does. */
    public int version;
    private BleManager.ConnectionListener connectionListener;

    public DockManager(Activity activity) {
        this.activity = activity;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is null where there is no Bluetooth service. isBleSupported and
        // isBluetoothEnabled then return false.
        adapter = manager == null ? null : manager.getAdapter();
    }

    /**
     * The name a device shows: its advertised name, else the one saved with its address.
     */
    public static String getDeviceName(Context context, BluetoothDevice device) {
        String name = device.getName();
        if (TextUtils.isEmpty(name)) {
            // This reads the file and key that saveSelection writes. With neither name present,
            // the result is "".
            name = context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getString("Name_" + device.getAddress(), "");
        }
        return name;
    }

    /**
     * Remembers the name of the device chosen at that address.
     */
    public static void saveSelection(Context context, String name, String address) {
        AddressPrefs.save(context, "TorroDor", "Name_" + address, name);
    }

    public boolean isBleSupported() {
        return adapter != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Scans for the given time. Unless keepFound, the devices found by an earlier scan are
     * dropped first.
     */
    public void startScan(long duration, boolean keepFound) {
        // With Bluetooth off this returns without telling the scan listener anything.
        if (!isBluetoothEnabled()) {
            return;
        }
        // The lists are cleared before the scanner check, so they empty even when no scan can
        // start.
        if (!keepFound) {
            docks.clear();
            remotes.clear();
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        if (scanning) {
            // A running scan is stopped first, so the same callback is not started twice.
            scanner.stopScan(scanCallback);
        }
        scanning = true;
        scanner.startScan(scanCallback);
        // The old stop timer is dropped, so the new duration counts from now.
        handler.removeCallbacks(stopTask);
        handler.postDelayed(stopTask, duration);
        if (scanListener != null) {
            scanListener.onScanStateChanged(true);
        }
    }

    public void stopScan() {
        handler.removeCallbacks(stopTask);
        // The guard makes listeners hear false only once per scan, whether the timer or a caller
        // stops it.
        if (scanning) {
            scanning = false;
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            if (scanListener != null) {
                scanListener.onScanStateChanged(false);
            }
        }
    }

    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (callbackType == ScanSettings.CALLBACK_TYPE_MATCH_LOST) {
                // A single | so both lists are searched even when the first one held the device.
                if (remove(docks, device.getAddress()) | remove(remotes, device.getAddress())) {
                    if (deviceLostCallback != null) {
                        deviceLostCallback.deviceLost();
                    }
                    notifyDevices();
                }
                return;
            }
            // The product is read for every result, so a change of choice applies to the next
            // result.
            String product = ProductCatalog.getChoiceProduct(activity);
            List<BleDevice> list;
            String type;
            // The dock test comes first, so a device that passes both tests is listed as a dock.
            if (DeviceCompat.isCompatibleDevice(activity, product, device)) {
                list = docks;
                type = "1";
            } else if (DeviceCompat.isRemoteCompatible(activity, product, device)) {
                list = remotes;
                type = "2";
            } else {
                return;
            }
            // A repeated advertisement replaces the old entry instead of duplicating it, and the
            // entry moves to the end.
            remove(list, device.getAddress());
            BleDevice item = new BleDevice();
            item.setName(getDeviceName(activity, device));
            item.setAddress(device.getAddress());
            item.setType(type);
            item.setSelected("1".equals(type) ? AddressPrefs.isSavedDockAddress(activity, device.getAddress())
                    : AddressPrefs.isSavedRemoteAddress(activity, device.getAddress()));
            list.add(item);
            // This fires for every result, including repeats of a device already listed.
            if (deviceFoundCallback != null) {
                deviceFoundCallback.deviceFound();
            }
            notifyDevices();
        }
    };

    private static boolean remove(List<BleDevice> list, String address) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAddress().equals(address)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private void notifyDevices() {
        if (scanListener != null) {
            // Listeners get copies, so they can keep them while the scan changes the lists.
            scanListener.onDevicesLoaded(new ArrayList<BleDevice>(docks), new ArrayList<BleDevice>(remotes));
        }
    }

    /**
     * Connects the dock through the app's dock link and remembers it as the chosen dock.
     */
    public void connectDock(BleDevice device, ConnectCallback callback) {
        // getBleManager makes the dock link on first use and attaches a listener added earlier.
        connect(getBleManager(), device, "1", "Select_Dock_Address", callback);
    }

    /**
     * Connects the remote through the app's remote link and remembers it as the chosen remote.
     */
    public void connectRemote(BleDevice device, ConnectCallback callback) {
        if (remote == null) {
            remote = App.getInstance().getRemoteClient(activity);
        }
        connect(remote, device, "2", "Select_Remote_Address", callback);
    }

    private void connect(final BleManager manager, BleDevice device, String mode, String addressKey,
                         final ConnectCallback callback) {
        // The scan is stopped before connecting.
        stopScan();
        manager.setReadyListener(new BleManager.ReadyListener() {
            @Override
            public void onReady() {
                // Results are posted to the handler, so they run on the thread that made this
                // DockManager.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(true);
                        if (connectedCallback != null) {
                            connectedCallback.onConnected();
                        }
                        for (DeviceListener listener : deviceListeners) {
                            listener.onStateChanged(true);
                        }
                    }
                });
            }
        });
        // This replaces the link's connection listener. For the dock it forwards to the listener
        // given through addConnectionListener; the remote's state is not forwarded.
        manager.setConnectionListener(new BleManager.ConnectionListener() {
            @Override
            public void onStateChanged(int status) {
                if (manager == dock && connectionListener != null) {
                    connectionListener.onStateChanged(status);
                }
                // Every state change while not connected reports false, including a later drop of
                // a link that did connect.
                if (!manager.connected) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false);
                            for (DeviceListener listener : deviceListeners) {
                                listener.onStateChanged(false);
                            }
                        }
                    });
                }
            }
        });
        manager.connect(adapter.getRemoteDevice(device.getAddress()), mode);
        manager.setName(device.getName());
        // The address and name are saved when the connection starts, whatever its result.
        AddressPrefs.save(activity, "TorroDor", addressKey, device.getAddress());
        saveSelection(activity, device.getName(), device.getAddress());
        // A success is posted, so when connect runs on the handler's thread onConnecting comes
        // before onResult(true).
        callback.onConnecting();
    }

    /**
     * The app's dock link; asked for on first use.
     */
    public BleManager getBleManager() {
        if (dock == null) {
            dock = App.getInstance().getDockClient(activity);
            // A listener added before the link existed is attached now.
            if (connectionListener != null) {
                dock.setConnectionListener(connectionListener);
            }
        }
        return dock;
    }

    /**
     * @return the dock link if this screen has used it, else null
     */
    public BleManager getConnectedDevice() {
        return dock;
    }

    /**
     * Stops the dock's motors, when this screen has a dock link.
     */
    public void stopMoving() {
        if (dock != null) {
            dock.resetAxes();
        }
    }

    /**
     * Drops the dock link, when this screen has one.
     */
    public void disconnect() {
        if (dock != null) {
            dock.disconnectGatt();
        }
    }

    /**
     * Turns the dock towards a direction key (see DirectionHints) at the given speeds, when this
     * screen has a dock link.
     */
    public boolean sendDirection(byte key, int x, int y) {
        return dock != null && dock.sendParamCommand(key, x, y);
    }

    /**
     * @return the name of the dock this screen is linked to, or "" without a link
     */
    public String getDeviceName() {
        return dock != null && dock.getName() != null ? dock.getName() : "";
    }

    /** The dock's recording light: off. */
    public void resetIndicator() {
        if (dock != null) {
            dock.setLedLevel(0);
        }
    }

    /** The dock's recording light for a back-camera recording. */
    public void showRecordingPrimary() {
        if (dock != null) {
            dock.setLedLevel(1);
        }
    }

    /** The dock's recording light for a front-camera recording. */
    public void showRecordingSecondary() {
        if (dock != null) {
            dock.setLedLevel(2);
        }
    }

    /**
     * @return whether a scan is running
     */
    public boolean isBusy() {
        return scanning;
    }

    /** Hears the dock link's state once this screen uses the link. */
    public void addConnectionListener(BleManager.ConnectionListener listener) {
        // Only one listener is kept: each call replaces the one before.
        connectionListener = listener;
        if (dock != null) {
            dock.setConnectionListener(listener);
        }
    }

    public void addDeviceListener(DeviceListener listener) {
        // Listeners build up and are never removed here; each is told of every later connect
        // result.
        deviceListeners.add(listener);
    }

    /**
     * The IR sensitivity (1-5) the dock reported; 0 when it has no IR sensor.
     */
    public int getIrSensitivity() {
        return irSensitivity;
    }

    public boolean isDockConnected() {
        return dock != null && dock.connected;
    }

    public boolean isRemoteConnected() {
        return remote != null && remote.connected;
    }

    /** Whether the chosen dock was flashed with new firmware (it then needs a restart). */
    public boolean isDockUpdated() {
        return activity.getSharedPreferences("TorroDor", Context.MODE_PRIVATE)
                .getBoolean("dockISPisUpdate" + AddressPrefs.getDockAddress(activity), false);
    }

    public boolean isRemoteUpdated() {
        return activity.getSharedPreferences("TorroDor", Context.MODE_PRIVATE)
                .getBoolean("remoteISPisUpdate" + AddressPrefs.getSecondaryAddress(activity), false);
    }

    public void setDataListener(com.torrodor.dock.ble.DockDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * Hands the notifications of the dock link this screen uses to the data listener, as hex text.
     */
    public void start() {
        // Only takes effect if the link and the data listener both exist when this is called.
        if (dock != null && dataListener != null) {
            dock.setDockDataListener(new BleManager.DockDataListener() {
                @Override
                public void onData(byte[] data) {
                    dataListener.onChange(HexUtil.toHex(data));
                }
            });
        }
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public void setDeviceFoundCallback(DeviceFoundCallback callback) {
        this.deviceFoundCallback = callback;
    }

    public void setDeviceLostCallback(DeviceLostCallback callback) {
        this.deviceLostCallback = callback;
    }

    /**
     * Tells the listener, on the main thread, when the dock link is lost, once this screen uses it.
     */
    public void setResponseListener(final com.torrodor.ble.dock.BluetoothResponseAdapter listener) {
        addConnectionListener(new BleManager.ConnectionListener() {
            @Override
            public void onStateChanged(int status) {
                // This listener is only ever set on the dock link or called for it, so dock is not
                // null when it runs.
                if (!dock.connected) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDisconnected();
                        }
                    });
                }
            }
        });
    }

    public void setConnectedCallback(ConnectedCallback callback) {
        this.connectedCallback = callback;
    }

    /**
     * Stops scanning; this screen's callbacks stay for its next scan.
     */
    public void release() {
        stopScan();
        // This also drops posted connect results that have not run yet, so their callbacks never
        // fire.
        handler.removeCallbacksAndMessages(null);
    }

    public interface ScanListener {
        void onDevicesLoaded(List<BleDevice> docks, List<BleDevice> remotes);

        void onScanStateChanged(boolean starting);
    }

    public interface DeviceListener {
        void onStateChanged(boolean connected);
    }

    public interface DeviceFoundCallback {
        void deviceFound();
    }

    public interface DeviceLostCallback {
        void deviceLost();
    }

    public interface ConnectedCallback {
        void onConnected();
    }

    /**
     * Told when a connection is started and how it ended.
     */
    public abstract static class ConnectCallback {
        public void onConnecting() {
        }

        public void onResult(boolean success) {
        }
    }
}
