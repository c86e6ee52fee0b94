/*
 * Tests the Bluetooth scan screen on Robolectric's shadowed adapter and LE scanner. Each test
 * turns the adapter on, picks the product and sets its product list. It then builds the screen,
 * queues scan results on the shadow scanner, taps the scan toggle and idles the main looper before
 * counting the rows in a list view. The longer test also follows the guide link and rescans after
 * a lifecycle round trip. Last, it taps a row and expects the connect path to end in a
 * LinkageError.
 */
package com.torrodor.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintWriter;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanListTest {

    /**
     * Builds a scan result from a shadow device with the given address and name, an RSSI of -50,
     * time 0 and no scan record, so the name comes only from the device.
     */
    private static ScanResult found(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return new ScanResult(device, null, -50, 0L);
    }

    /**
     * Order matters: the adapter is enabled and the product chosen before the screen is set up,
     * and the result is queued after setup but before the toggle click, since the scanner reports
     * its results when a scan starts.
     */
    private static ListView scanned(int listId, ScanResult result) {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ProductCatalog.setChoiceProduct(context, "Fiebot");
        ScanList scanList = Robolectric.buildActivity(ScanList.class).setup().get();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        scanList.findViewById(R.id.scan_toggle).performClick();
        // Runs the work the scan posted to the main thread, so the list adapter is filled before
        // it is read.
        ShadowLooper.idleMainLooper();
        return (ListView) scanList.findViewById(listId);
    }

    @Test
    public void listsTheOnlyDockTheFirstScanFinds() {
        // The product list has to be set before scanning so the dock name is one the screen
        // accepts.
        ProductCatalog.setProductList(java.util.Arrays.asList("FieBot-Dock"));
        assertEquals(1, scanned(R.id.scan_list, found("00:11:22:33:44:AA", "FieBot-Dock")).getAdapter().getCount());
    }

    @Test
    public void listsTheOnlyRemoteTheFirstScanFinds() {
        // The remote is expected in its own list view rather than in the dock list.
        assertEquals(1, scanned(R.id.remote_list, found("00:11:22:33:44:DD", "FieBot-Remote")).getAdapter().getCount());
    }

    @Test
    public void listsTheDocksTheScannerFindsAndConnectsThePickedOne() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ProductCatalog.setChoiceProduct(context, "Fiebot");
        ProductCatalog.setProductList(java.util.Arrays.asList("FieBot-Dock", "FieBot-Dock2"));

        // A plain activity, built only to give the intent a context.
        Activity connect = Robolectric.buildActivity(Activity.class).get();
        ActivityController<ScanList> controller =
                Robolectric.buildActivity(ScanList.class, new Intent(connect, ScanList.class)).setup();
        ScanList scanList = controller.get();
        // Devices in range: the host's scanner reports them to a scan when it starts.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(found("00:11:22:33:44:AA", "FieBot-Dock"));
        shadowOf(scanner).addScanResult(found("00:11:22:33:44:BB", "FieBot-Dock2"));
        // Not a dock of this product: DeviceCompat refuses it.
        shadowOf(scanner).addScanResult(found("00:11:22:33:44:EE", "Stick-Robot"));

        TextView toggle = (TextView) scanList.findViewById(R.id.scan_toggle);
        toggle.performClick();
        // The toggle switches to its stop label as soon as a scan runs.
        assertEquals(scanList.getString(R.string.deviceScanStop), toggle.getText().toString());
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) scanList.findViewById(R.id.scan_list);
        // Two of the three reported devices are kept.
        assertEquals(2, list.getAdapter().getCount());
        // Creates the row views, so getChildAt returns rows instead of null.
        shadowOf(list).populateItems();
        // The rows are expected in the order the scanner reported them.
        assertEquals("FieBot-Dock", ((TextView) list.getChildAt(0).findViewById(R.c.dc)).getText().toString());
        assertEquals("FieBot-Dock2", ((TextView) list.getChildAt(1).findViewById(R.c.dc)).getText().toString());

        // The guide link opens the guide as an in-app page.
        scanList.findViewById(R.id.info).performClick();
        Intent guide = shadowOf(scanList).getNextStartedActivity();
        assertEquals(Guide.class.getName(), guide.getComponent().getClassName());
        // The From extra marks the guide as opened from within the app.
        assertEquals("InAppInfo", guide.getStringExtra("From"));
        // Back from the guide, a new scan lists a dock that appeared meanwhile.
        controller.pause().stop().restart().start().resume();
        // A new address with the same name as the first dock; a count of 3 means the earlier rows
        // stay and a repeated name still gets its own row.
        shadowOf(scanner).addScanResult(found("00:11:22:33:44:CC", "FieBot-Dock"));
        toggle.performClick();
        assertEquals(scanList.getString(R.string.deviceScanStop), toggle.getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).populateItems();

        // Picking a row asks the app for its dock link: the BLE link's class stops there, its
        // service UUIDs being blank.
        try {
            // Taps the second row (position 1, id 1).
            list.performItemClick(list.getChildAt(1), 1, 1);
            fail("the dock link was made");
        } catch (LinkageError e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // The trace has to show both the dock manager's connectDock and the BLE manager class,
            // which proves the tap reached the connect path before the error.
            assertTrue(trace.toString().contains("com.torrodor.ble.BleManager"));
            assertTrue(trace.toString().contains("com.torrodor.ble.DockManager.connectDock"));
        }
    }
}
