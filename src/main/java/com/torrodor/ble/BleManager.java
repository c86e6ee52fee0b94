/*
 * Manages one BLE GATT link to a dock or a remote. connect opens the link, and the callback starts
 * service discovery once the link is up. After discovery it enables notifications on the notify
 * characteristic, marks the link connected and calls the ready listener. Outgoing commands are
 * byte frames written through writeBytes to the command characteristic, most of them built by
 * patching bytes 3 to 5 of arrays from BleCommands. Incoming notifications go to the dock or the
 * remote listener, according to the mode string passed to connect. setActivity must run before
 * connect.
 */
package com.torrodor.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

@RequiresApi(api = 18)
public final class BleManager {
    private static final UUID SERVICE_UUID = UUID.fromString("");
    private static final UUID COMMAND_CHARACTERISTIC_UUID = UUID.fromString("");
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("");
    /**
     * Static, so every BleManager shares it. setActivity fills it and the preferences, and both
     * connect and the discovery callback rely on them.
     */
    private static Activity activity;
    public boolean connected = false;
    Handler mainHandler = new Handler();
    Handler uiHandler = new Handler();
    private BluetoothGattCharacteristic commandCharacteristic;
    private ConnectionListener connectionListener;
    private BluetoothGatt gatt;
    private BluetoothGattDescriptor notifyDescriptor;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private DockDataListener dockDataListener;
    private RemoteDataListener remoteDataListener;
    private BluetoothDevice device;
    private BluetoothGattService service;
    /**
     * Follows the BluetoothProfile states: 2 once connected, 0 after any other change.
     */
    private int connectionState = 0;
    /**
     * Address of the current link, or empty when there is none. connect skips a device whose
     * address equals it.
     */
    private String address = "";
    private String name = "";
    /**
     * "1" sends notifications to the dock listener and reads dock preferences, and "2" sends them
     * to the remote listener. Any other value drops notifications but takes the remote path after
     * discovery.
     */
    private String mode;
    private List<BluetoothGattDescriptor> descriptors;
    private SharedPreferences preferences;
    /**
     * At 180, the pan and tilt helpers swap their direction commands.
     */
    private int rotation = 0;
    private ReadyListener readyListener = null;
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, final int newState) {
            // When the link comes up, discoverServices is called inside the string expression, and
            // its result only goes into a builder that is thrown away.
            if (newState == 2) {
                BleManager.this.connectionState = 2;
                new StringBuilder("Attempting to start service discovery:").append(BleManager.this.gatt.discoverServices());
            } else if (newState != 0) {
                BleManager.this.connectionState = 0;
                BleManager.this.disconnectGatt();
                BleManager.this.closeGatt();
                BleManager.this.connectionListener.onStateChanged(status);
            } else {
                // Tearing down also empties address, so a later connect to the same device is not
                // skipped.
                BleManager.this.connectionState = 0;
                BleManager.this.connected = false;
                BleManager.this.disconnectGatt();
                BleManager.this.closeGatt();
                if (BleManager.this.connectionListener != null) {
                    BleManager.this.connectionListener.onStateChanged(status);
                }
            }
        }

        public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Status 0 is GATT_SUCCESS. On failure nothing is set up and the link never becomes
            // ready.
            if (status == 0) {
                String dockAddress;

                BleManager.this.service = BleManager.this.gatt.getService(SERVICE_UUID);
                BleManager.this.commandCharacteristic = BleManager.this.service.getCharacteristic(COMMAND_CHARACTERISTIC_UUID);
                // setCharacteristicNotification only turns on local delivery. The descriptor write
                // below is what asks the peripheral to send notifications.
                BleManager.this.gatt.setCharacteristicNotification(BleManager.this.commandCharacteristic, true);
                BleManager.this.notifyCharacteristic = BleManager.this.service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
                BleManager.this.gatt.setCharacteristicNotification(BleManager.this.notifyCharacteristic, true);
                BleManager.this.descriptors = BleManager.this.notifyCharacteristic.getDescriptors();
                // Takes the first descriptor of the notify characteristic as the one that switches
                // notifications on.
                BleManager.this.notifyDescriptor = BleManager.this.descriptors.get(0);
                BleManager.this.notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                BleManager.this.gatt.writeDescriptor(BleManager.this.notifyDescriptor);
                BleManager.this.connectionState = 2;
                new StringBuilder("mConnectionState ").append(BleManager.this.connectionState);
                // connected becomes true only here, after discovery, and not when the link itself
                // comes up.
                BleManager.this.connected = true;
                if (BleManager.this.mode.equals("1")) {
                    dockAddress = BleManager.this.preferences.getString("Select_Dock_Address", "");
                    // The update flag is stored per device under the prefix plus the saved
                    // address, so the restart toast appears only for a device flagged that way.
                    if (BleManager.this.preferences.getBoolean("dockISPisUpdate" + dockAddress, false)) {
                        // Toasts must run on the UI thread, while GATT callbacks arrive on a
                        // binder thread.
                        BleManager.activity.runOnUiThread(new Runnable() {
                            public final void run() {
                                Toast.makeText(BleManager.activity, "Dock restart power！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (BleManager.this.readyListener != null) {
                        // onReady runs on the callback thread, not on the UI thread.
                        BleManager.this.readyListener.onReady();
                    }
                    BleManager.activity.runOnUiThread(new Runnable() {
                        public final void run() {
                        }
                    });
                    return;
                }
                // Every mode other than "1" takes this remote path.
                dockAddress = BleManager.this.preferences.getString("Select_Remote_Address", "");
                if (BleManager.this.preferences.getBoolean("remoteISPisUpdate" + dockAddress, false)) {
                    BleManager.activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            Toast.makeText(BleManager.activity, "Remote restart power！", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                if (BleManager.this.readyListener != null) {
                    BleManager.this.readyListener.onReady();
                }
                BleManager.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                    }
                });
            }
        }

        public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            byte[] value;
            // The raw value is passed on unchanged. A mode other than "1" or "2" drops it.
            if (BleManager.this.mode.equals("1")) {
                value = characteristic.getValue();
                BleManager.this.dockDataListener.onData(value);
            } else if (BleManager.this.mode.equals("2")) {
                value = characteristic.getValue();
                BleManager.this.remoteDataListener.onData(value);
            }
        }
    };

    public final String getAddress() {
        return this.address;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void setActivity(Activity myActivity) {
        activity = myActivity;
        this.preferences = activity.getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
    }

    public final void connect(BluetoothDevice bluetoothDevice, String mode) {
        new StringBuilder("Connect:").append(this.address).append("->").append(bluetoothDevice.getAddress());
        // Reconnecting to the current address does nothing. For another address, the old link is
        // first disconnected and closed, then a new one is opened with autoConnect false, which is
        // a direct, one-time connection attempt.
        if (!this.address.equals(bluetoothDevice.getAddress())) {
            disconnectGatt();
            closeGatt();
            this.address = bluetoothDevice.getAddress();
            this.device = bluetoothDevice;
            this.mode = mode;
            this.gatt = this.device.connectGatt(activity, false, this.gattCallback);
        }
    }

    public final void setDockDataListener(DockDataListener listener) {
        this.dockDataListener = listener;
    }

    public final void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public final void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    public final void setRemoteDataListener(RemoteDataListener listener) {
        this.remoteDataListener = listener;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean sendEmptyCommand(byte command) {
        // Frames built inline are six bytes: two fixed leading bytes, the command at index 2, and
        // parameters at indexes 3 to 5. Here all the parameters are zero.
        byte[] cmd = new byte[]{(byte) 5, (byte) -81, command, (byte) 0, (byte) 0, (byte) 0};
        return writeBytes(cmd);
    }

    public final boolean sendModeCommand(byte command, int mode) {
        // Puts the mode in the last byte, with byte 3 fixed.
        byte[] cmd = new byte[]{(byte) 5, (byte) -81, command, (byte) 10, (byte) 0, (byte) mode};
        return writeBytes(cmd);
    }

    public final boolean sendParamCommand(byte command, int param1, int param2) {
        // Differs from sendParamCommandAlt only in the trailing byte: 1 here and 2 there.
        byte[] cmd = new byte[]{(byte) 5, (byte) -81, command, (byte) param1, (byte) param2, (byte) 1};
        return writeBytes(cmd);
    }

    public final boolean sendPosition(int x, int y) {
        // Fills bytes 3 to 5 of the shared BleCommands array in place. The casts keep only the low
        // 8 bits, so x = 300 is sent as 44.
        byte[] cmd = BleCommands.POSITION;
        cmd[3] = (byte) x;
        cmd[4] = (byte) 0;
        cmd[5] = (byte) y;
        return writeBytes(cmd);
    }

    /**
     * Synchronized, so two writeBytes calls cannot interleave setValue and the write on the single
     * characteristic. Returns false until discovery has set the characteristic, and again after
     * closeGatt has cleared gatt. True only means the write was queued.
     */
    public final synchronized boolean writeBytes(byte[] cmd) {
        boolean write = false;
        if (!(this.commandCharacteristic == null || this.gatt == null)) {
            this.commandCharacteristic.setValue(cmd);
            write = this.gatt.writeCharacteristic(this.commandCharacteristic);
            StringBuilder sb = new StringBuilder(cmd.length);
            for (byte value : cmd) {
                sb.append(String.format("", new Object[]{Byte.valueOf(value)}));
            }
            new StringBuilder("leonWriteCmd:").append(sb).append(" result:").append(write);
        }
        return write;
    }

    public final boolean writeBytesLength(byte[] cmd, int length) {
        // Sends only the first length bytes of cmd. Length 4 sends cmd[0] to cmd[3], and a length
        // beyond cmd throws ArrayIndexOutOfBoundsException.
        byte[] newCmd = new byte[length];
        for (int i = 0; i < newCmd.length; i++) {
            newCmd[i] = cmd[i];
        }
        return writeBytes(newCmd);
    }

    public final String getName() {
        return this.name;
    }

    public final boolean sendEmptyCommandAlt(byte command) {
        byte[] cmd = new byte[]{(byte) 5, (byte) -81, command, (byte) 0, (byte) 0, (byte) 0};
        return writeBytes(cmd);
    }

    public final boolean sendParamCommandAlt(byte command, int param1, int param2) {
        byte[] cmd = new byte[]{(byte) 5, (byte) -81, command, (byte) param1, (byte) param2, (byte) 2};
        return writeBytes(cmd);
    }

    public final boolean sendSpeed(int speed) {
        byte[] cmd = BleCommands.SPEED;
        // Sends the low 16 bits, high byte first. Speed 1000 is 0x03E8, so byte 3 is 3 and byte 4
        // is (byte) 0xE8, which is -24.
        cmd[3] = (byte) ((65280 & speed) >> 8);
        cmd[4] = (byte) (speed & 255);
        return writeBytes(cmd);
    }

    public final boolean sendOffset(int direction, int amount) {
        byte[] cmd = BleCommands.OFFSET;
        cmd[3] = (byte) direction;
        cmd[4] = (byte) 0;
        cmd[5] = (byte) amount;
        return writeBytes(cmd);
    }

    /**
     * Bypasses writeBytes and returns nothing, so the caller cannot tell whether the write was
     * queued.
     */
    public final void sendInitCommand() {
        if (this.gatt != null && this.commandCharacteristic != null) {
            byte[] cmd = BleCommands.INIT_COMMAND;
            this.commandCharacteristic.setValue(cmd);
            this.gatt.writeCharacteristic(this.commandCharacteristic);
        }
    }

    public final boolean sendSpeedAxis(int speed) {
        byte[] cmd = BleCommands.SPEED_AXIS;
        cmd[3] = (byte) ((65280 & speed) >> 8);
        cmd[4] = (byte) (speed & 255);
        return writeBytes(cmd);
    }

    public final boolean sendRatio(int value, int base) {
        byte[] cmd = BleCommands.RATIO;
        // The two ratio bytes go into bytes 3 and 4. Byte 5 keeps whatever the shared array
        // already holds.
        byte[] r = toRatio(value, base);
        cmd[3] = r[0];
        cmd[4] = r[1];
        return writeBytes(cmd);
    }

    public final boolean resetAxes() {
        byte[] cmd = BleCommands.RESET_AXES;
        cmd[3] = (byte) 1;
        cmd[4] = (byte) 0;
        cmd[5] = (byte) 2;
        return writeBytes(cmd);
    }

    public final boolean setLedLevel(int level) {
        byte[] cmd = BleCommands.LED_LEVEL;
        cmd[5] = (byte) level;
        return writeBytes(cmd);
    }

    public final boolean sendRatioAxisX(int value, int base) {
        byte[] cmd = BleCommands.RATIO_AXIS_X;
        byte[] r = toRatio(value, base);
        cmd[3] = r[0];
        cmd[4] = r[1];
        return writeBytes(cmd);
    }

    public final boolean recenterPan() {
        byte[] cmd;
        // At rotation 180 the backward command is sent instead of the forward one.
        if (this.rotation == 180) {
            cmd = BleCommands.PAN_BACKWARD;
        } else {
            cmd = BleCommands.PAN_FORWARD;
        }
        cmd[3] = (byte) 0;
        cmd[4] = (byte) 2;
        cmd[5] = (byte) 2;
        return writeBytes(cmd);
    }

    public final boolean sendAxisY(int value, int base) {
        byte[] cmd = BleCommands.AXIS_Y;
        byte[] r = toRatio(value, base);
        cmd[3] = r[0];
        cmd[4] = r[1];
        return writeBytes(cmd);
    }

    public final boolean tiltReset() {
        byte[] cmd = BleCommands.TILT_RESET;
        cmd[3] = (byte) 1;
        cmd[4] = (byte) 0;
        cmd[5] = (byte) 2;
        return writeBytes(cmd);
    }

    public final boolean sendAxisZ(int value, int base) {
        byte[] cmd = BleCommands.AXIS_Z;
        byte[] r = toRatio(value, base);
        cmd[3] = r[0];
        cmd[4] = r[1];
        return writeBytes(cmd);
    }

    public final boolean recenterTilt() {
        byte[] cmd;
        // Picks the opposite command to recenterPan for each rotation.
        if (this.rotation == 180) {
            cmd = BleCommands.PAN_FORWARD;
        } else {
            cmd = BleCommands.PAN_BACKWARD;
        }
        cmd[3] = (byte) 0;
        cmd[4] = (byte) 2;
        cmd[5] = (byte) 2;
        return writeBytes(cmd);
    }

    public final boolean tiltUp() {
        byte[] cmd;
        // Rotation 180 swaps up and down. Tilt frames end in 1, where the pan frames end in 2.
        if (this.rotation == 180) {
            cmd = BleCommands.TILT_DOWN;
        } else {
            cmd = BleCommands.TILT_UP;
        }
        cmd[3] = (byte) 0;
        cmd[4] = (byte) 2;
        cmd[5] = (byte) 1;
        return writeBytes(cmd);
    }

    public final boolean tiltDown() {
        byte[] cmd;
        if (this.rotation == 180) {
            cmd = BleCommands.TILT_UP;
        } else {
            cmd = BleCommands.TILT_DOWN;
        }
        cmd[3] = (byte) 0;
        cmd[4] = (byte) 2;
        cmd[5] = (byte) 1;
        return writeBytes(cmd);
    }

    public final void disconnectGatt() {
        // Leaves gatt in place so closeGatt can still release it. Clearing address lets connect
        // reopen the same device.
        if (this.gatt != null) {
            this.gatt.disconnect();
            this.connected = false;
            this.address = "";
        }
    }

    public final void closeGatt() {
        if (this.gatt != null) {
            this.gatt.close();
            // Once gatt is null, writeBytes and sendInitCommand send nothing until connect opens a
            // new link.
            this.gatt = null;
            this.address = "";
        }
    }

    public interface RemoteDataListener {
        void onData(byte[] data);
    }

    public interface DockDataListener {
        void onData(byte[] data);
    }

    /**
     * Called with the GATT status when the link drops or enters a transitional state.
     */
    public interface ConnectionListener {
        void onStateChanged(int status);
    }

    /**
     * Called after discovery has requested notifications. It does not run on the UI thread.
     */
    public interface ReadyListener {
        void onReady();
    }

    // Finds the byte pair whose quotient is closest to value / base when either exceeds one byte.
    private static byte[] toRatio(int value, int base) {
        byte[] cmd = new byte[2];
        // The sign of value is dropped, so -50 and 50 give the same bytes.
        int abs = Math.abs(value);
        // Pairs that fit in a byte are sent unchanged. A zero value also takes this branch, where
        // a base above 255 is cut to its low 8 bits.
        if (abs != 0 && (abs > 255 || base > 255)) {
            float target = ((float) abs) / base;
            float best = Float.MAX_VALUE;
            // Numerator and denominator both run from 1 to 254. The strict < keeps the first pair
            // found on ties, and an exact match returns at once. Example: 300 over 100 gives a
            // target of 3.0, reached at numerator 3 and denominator 1, so the result is {3, 1}.
            for (int numerator = 1; numerator < 255; numerator++) {
                for (int denominator = 1; denominator < 255; denominator++) {
                    float diff = Math.abs(((float) numerator) / denominator - target);
                    if (diff < best) {
                        // Values above 127 are stored as negative Java bytes, so 200 becomes -56.
                        cmd[0] = (byte) numerator;
                        cmd[1] = (byte) denominator;
                        if (diff == 0.0f) {
                            return cmd;
                        }
                        best = diff;
                    }
                }
            }
        } else {
            cmd[0] = (byte) abs;
            cmd[1] = (byte) base;
        }
        return cmd;
    }
}
