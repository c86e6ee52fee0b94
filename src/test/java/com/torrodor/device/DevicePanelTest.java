/*
 * Checks DevicePanel, the list of found Bluetooth docks and remotes for the chosen product. Each
 * test picks a product through ProductCatalog, inflates the device_panel layout and feeds
 * loadDevices maps of shadow BluetoothDevices. It then reads the ListView's adapter: section
 * headers, sort order, the BleDevice handed to each callback, and what refresh and close do. A
 * product without remotes gets only its docks.
 */
package com.torrodor.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrodor.ble.BleDevice;
import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicePanelTest {

    /**
     * Builds a Robolectric BluetoothDevice with the given address, with its name set through the
     * shadow.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void listsDocksThenRemotesAndHandsTheTappedOneToTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The chosen product decides which sections loadDevices lists; with Fiebot both docks and
        // remotes appear.
        ProductCatalog.setChoiceProduct(activity, "Fiebot");
        ViewGroup container = (ViewGroup) LayoutInflater.from(activity)
                .inflate(com.galnovio.wonderfie.R.layout.device_panel, null);
        activity.setContentView(container);

        DevicePanel panel = new DevicePanel(activity, container, new DockManager(activity));
        final List<BleDevice> picked = new ArrayList<BleDevice>();
        final List<String> events = new ArrayList<String>();
        panel.setListener(new DevicePanel.Callback() {
            @Override
            public void onDockSelected(BleDevice device) {
                picked.add(device);
            }

            @Override
            public void onRemoteSelected(BleDevice device) {
                picked.add(device);
            }

            @Override
            public void onRefresh() {
                events.add("refresh");
            }

            @Override
            public void onDismiss() {
                events.add("dismiss");
            }
        });
        panel.show();
        assertEquals(View.VISIBLE, container.getVisibility());

        // LinkedHashMap keeps BB before AA, so AA showing first in the list proves the panel sorts
        // instead of keeping the map's order.
        Map<String, BluetoothDevice> docks = new LinkedHashMap<String, BluetoothDevice>();
        docks.put("00:11:22:33:44:BB", device("00:11:22:33:44:BB", "FieBot-Dock2"));
        docks.put("00:11:22:33:44:AA", device("00:11:22:33:44:AA", "FieBot-Dock"));
        Map<String, BluetoothDevice> remotes = new LinkedHashMap<String, BluetoothDevice>();
        remotes.put("00:11:22:33:44:CC", device("00:11:22:33:44:CC", "FieBot-Remote"));
        panel.loadDevices(docks, remotes);
        // With devices loaded, updateEmptyView hides the empty view.
        panel.updateEmptyView();
        assertEquals(View.GONE, container.findViewById(R.id.empty_view).getVisibility());

        ListView list = (ListView) container.findViewById(android.R.id.list);
        // populateItems makes the ListView lay out its child rows so getChildAt and performClick
        // reach them.
        shadowOf(list).populateItems();
        // Five rows: the dock header, two docks, the remote header and one remote, that is 2 + 1
        // devices plus 2 headers.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.gw_dock), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.gw_remote), ((TextView) list.getChildAt(3)).getText().toString());
        // Docks are sorted by address.
        assertEquals("FieBot-Dock", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // Child 2 is the second dock after sorting, BB, and child 4 is the only remote, CC; both
        // callbacks append to picked, so the order of picked follows the clicks.
        list.getChildAt(2).performClick();
        list.getChildAt(4).performClick();
        assertEquals("00:11:22:33:44:BB", picked.get(0).getAddress());
        // A BleDevice from the dock section has type "1" and one from the remote section has type
        // "2".
        assertEquals("1", picked.get(0).getType());
        assertEquals("00:11:22:33:44:CC", picked.get(1).getAddress());
        assertEquals("2", picked.get(1).getType());

        // Refresh empties the list before asking for a new scan; closing hides the panel.
        container.findViewById(R.id.refresh).performClick();
        assertEquals(0, list.getAdapter().getCount());
        container.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals("[refresh, dismiss]", events.toString());
    }

    @Test
    public void aProductWithoutRemotesListsItsDocksOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With Shutter the remote in the map is left out of the list.
        ProductCatalog.setChoiceProduct(activity, "Shutter");
        ViewGroup container = (ViewGroup) LayoutInflater.from(activity)
                .inflate(com.galnovio.wonderfie.R.layout.device_panel, null);
        DevicePanel panel = new DevicePanel(activity, container, new DockManager(activity));
        panel.show();
        Map<String, BluetoothDevice> docks = new LinkedHashMap<String, BluetoothDevice>();
        docks.put("00:11:22:33:44:AA", device("00:11:22:33:44:AA", "FieBot-Dock"));
        Map<String, BluetoothDevice> remotes = new LinkedHashMap<String, BluetoothDevice>();
        remotes.put("00:11:22:33:44:CC", device("00:11:22:33:44:CC", "FieBot-Remote"));
        panel.loadDevices(docks, remotes);
        ListView list = (ListView) container.findViewById(android.R.id.list);
        // Two rows, the header and the one dock; the header row's adapter item is null, unlike a
        // device row.
        assertEquals(2, list.getAdapter().getCount());
        assertNull(list.getAdapter().getItem(0));
    }
}
