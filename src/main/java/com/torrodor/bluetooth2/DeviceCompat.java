package com.torrodor.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.torrodor.ble.BleManager;
import com.torrodor.ble.DockManager;

import java.util.Arrays;
import java.util.List;

/**
 * Which devices go with which product: a product (the chosen model, see ProductCatalog) takes
 * the docks and remotes whose names ProductCatalog supports; remotes only for models that work
 * with one.
 */
public final class DeviceCompat {

    /** The models the app knows, each opening its own main screen. */
    private static final List<String> KNOWN_MODELS = Arrays.asList("Fiebot", "Fiebot2L", "Gimbal", "Gimbal_NoRemote",
            "Gimbal-D1", "Genie_Ading", "Genie_QinAiPai", "Genie_FollowMe", "GenieIR", "GenieRF", "SR04", "Genie_Hv",
            "A-Fu", "Selfie-Stick", "Stick-Agan");
    /** Known models that work with the dock alone. */
    private static final List<String> DOCK_ONLY_MODELS = Arrays.asList("Selfie-Stick", "Stick-Agan", "A-Fu",
            "GenieIR", "GenieRF", "Gimbal_NoRemote", "Fiebot2L");

    private DeviceCompat() {
    }

    /**
     * Exact, case-sensitive match; null is never known.
     */
    public static boolean isKnownModel(String model) {
        return KNOWN_MODELS.contains(model);
    }

    /**
     * @return whether the model works with a remote beside its dock
     */
    public static boolean isRemoteModel(String model) {
        // Only a known model can take a remote; an unknown model never does.
        return isKnownModel(model) && !DOCK_ONLY_MODELS.contains(model);
    }

    /**
     * @return whether the device is a dock the model takes
     */
    public static boolean isCompatibleDevice(Context context, String model, BluetoothDevice device) {
        String name = DockManager.getDeviceName(context, device);
        // Any non-empty model takes every dock whose name ProductCatalog supports; the model
        // itself is not matched against the name.
        return !TextUtils.isEmpty(model) && !TextUtils.isEmpty(name) && ProductCatalog.isSupported(name);
    }

    /**
     * @return whether the device is a remote the model takes
     */
    public static boolean isRemoteCompatible(Context context, String model, BluetoothDevice device) {
        String name = DockManager.getDeviceName(context, device);
        // Needs a remote-capable model and a name ProductCatalog supports as a secondary device.
        return isRemoteModel(model) && !TextUtils.isEmpty(name) && ProductCatalog.isSecondarySupported(name);
    }

    /**
     * @return whether a dock at that address can be paired for the product
     */
    public static boolean isValidPairing(String model, String address) {
        // Only the address format is checked (upper-case hex, colon-separated, e.g.
        // 00:11:22:AA:BB:CC), not whether such a device exists.
        return !TextUtils.isEmpty(model) && BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * @return whether a remote at that address can be paired for the product
     */
    public static boolean isRemotePairing(String model, String address) {
        return isRemoteModel(model) && BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * A null manager is never a gimbal dock.
     */
    public static boolean isGimbalDockDevice(BleManager device) {
        return device != null && isGimbalDockName(device.getName());
    }

    /** @return whether the device is of the gimbal family, Gimbal-D1 included */
    public static boolean isGimbalDevice(BleManager device) {
        return device != null && isGimbalDockOrD1Name(device.getName());
    }

    public static boolean isGimbalDockName(String name) {
        // Exactly "Gimbal" after normalizing; isGimbalDockOrD1Name takes the wider family.
        return "Gimbal".equals(ProductCatalog.normalizeProduct(name));
    }

    public static boolean isGimbalDockOrD1Name(String name) {
        return ProductCatalog.isGimbal(ProductCatalog.normalizeProduct(name));
    }

    public static boolean isFieBotDockName(String name) {
        return ProductCatalog.isFiebot(ProductCatalog.normalizeProduct(name));
    }

    /** @return whether the device is the BLE Picbot dock, which turns by one offset command */
    public static boolean isPicbotBle(BleManager device) {
        // Both spellings, with and without a leading space, match; the name is not normalized
        // here.
        return device != null && ("Picbot-Dock-BLE".equals(device.getName()) || " Picbot-Dock-BLE".equals(device.getName()));
    }
}
