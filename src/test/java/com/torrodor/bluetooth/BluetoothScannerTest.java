/*
 * Checks when BluetoothScanner starts an LE scan on the device's Bluetooth adapter. It reports an
 * error and registers no scan when LE is missing or Bluetooth is off. With Bluetooth on, it
 * reports started at once but registers its LE callback only after a delay, and removes it on
 * stop. A listener writes each callback as a string into events, so the order and arguments can be
 * compared as one list string.
 */
package com.torrodor.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScannerTest {

    /**
     * Shared across the test's phases and cleared between them, so each assertion sees only that
     * phase's callbacks.
     */
    private final List<String> events = new ArrayList<String>();

    private BluetoothScanner scanner(Activity activity) {
        BluetoothScanner scanner = new BluetoothScanner(activity, "Fiebot");
        scanner.setListener(new BluetoothScanner.ScanListener() {
            @Override
            public void onScanStarted() {
                events.add("started");
            }

            @Override
            public void onScanError(boolean bleSupported, boolean bluetoothUnavailable) {
                // The flags are recorded in parameter order, so "error true true" means LE
                // supported and Bluetooth unavailable.
                events.add("error " + bleSupported + " " + bluetoothUnavailable);
            }

            @Override
            public void onDevicesFound(Map<String, BluetoothDevice> devices, Map<String, BluetoothDevice> extraDevices) {
                events.add("found");
            }
        });
        return scanner;
    }

    @Test
    public void scansOnTheHostAdapterOnlyWhenBluetoothIsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothScanner scanner = scanner(activity);

        // The first start, without the LE feature, gives "error false false"; the second, with LE
        // present but the adapter off, gives "error true true".
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        scanner.start();
        ShadowLooper.idleMainLooper();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(false);
        scanner.start();
        ShadowLooper.idleMainLooper();
        assertEquals("[error false false, error true true]", events.toString());
        // Neither error case left an LE scan callback on the adapter.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        events.clear();
        shadowOf(adapter).setEnabled(true);
        scanner.start();
        // Advancing only 10 ms lets the started callback run but not the delayed scan.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals("[started]", events.toString());
        // The scan itself starts 5 seconds after the last stop.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Advancing 5 seconds reaches the delayed start, which registers exactly one LE callback.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        scanner.stop();
        // stop removes the callback straight away, with no looper idling.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
