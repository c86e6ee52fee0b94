/*
 * Lists BLE devices reported by a DockManager in two lists, scanned docks and paired remotes, each
 * filtered against the product chosen in ProductCatalog through DeviceCompat. setupContent wires
 * the views, the scan toggle and the item clicks. The manager's ScanListener delivers both lists,
 * which are copied into member lists that back DeviceListAdapters created on the first load.
 * Device found and lost events and connection progress refresh the views, and connecting a scanned
 * device closes the page once it is connected. For products DeviceCompat does not know, the paired
 * section stays hidden and its list is never filled; the manager is released on every pause and
 * all references are nulled on destroy.
 */
package com.torrodor.device;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrodor.adapter.DeviceListAdapter;
import com.torrodor.ble.BleDevice;
import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.lib.BaseDeviceActivity;
import com.torrodor.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanning page to find ble devices.
 * User can select one ble device to pair with.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScanList extends BaseDeviceActivity {

    private ListView scanListView;
    private ListView pairedListView;

    /**
     * These lists stay null until the first onDevicesLoaded and again after onDestroy; item clicks
     * index into them by list position.
     */
    List<BleDevice> scannedDevices;
    List<BleDevice> pairedDevices;

    DeviceListAdapter scanAdapter;
    DeviceListAdapter pairedAdapter;

    private TextView scanHeader;
    private TextView scanToggleView;
    private ProgressBar scanProgress;

    /**
     * Created in setupContent and nulled in onDestroy; both connect helpers check it for null
     * first.
     */
    DockManager bleManager;

    private DisplayMetrics displayMetrics;
    private String ownerId;

    /**
     * Wall-clock times in milliseconds, both set during setup; the scan toggle compares them to
     * build the second startScan argument.
     */
    long scanStartTime = 0L;
    long pairedStartTime = 0L;

    /**
     * Only onScanStateChanged updates this flag, so the toggle's action switches only after the
     * manager reports that a scan has started or stopped.
     */
    boolean scanning = false;

    /**
     * Asks the manager to connect the chosen dock; onConnecting redraws the list so the item can
     * show its state, and the connected callback closes this page.
     */
    private void connectScannedDevice(final int position) {
        if (bleManager != null) {
            bleManager.connectDock(scannedDevices.get(position), new DockManager.ConnectCallback() {
                @Override
                public void onConnecting() {
                    updateDeviceItem(position, scanAdapter);
                }
            });
            bleManager.setConnectedCallback(new DockManager.ConnectedCallback() {
                @Override
                public void onConnected() {
                    ScanList.this.finish();
                }
            });
        }
    }

    /**
     * notifyDataSetChanged must run on the UI thread and manager callbacks may arrive on other
     * threads, so it is posted; the whole adapter redraws, whatever the position.
     */
    private void updateDeviceItem(final int position, final DeviceListAdapter adapter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same pattern for a paired remote through connectRemote; it also re-registers a device-found
     * callback that refreshes the views, as setup does.
     */
    private void connectPairedDevice(final int position) {
        if (bleManager != null) {
            bleManager.connectRemote(pairedDevices.get(position), new DockManager.ConnectCallback() {
                @Override
                public void onConnecting() {
                    updateDeviceItem(position, pairedAdapter);
                }
            });
            bleManager.setDeviceFoundCallback(new DockManager.DeviceFoundCallback() {
                @Override
                public void deviceFound() {
                    getLogTag();
                    refreshDeviceViews();
                }
            });
        }
    }

    @Override
    protected final void setupContent() {
        setContentView(R.layout.activity_scan_list);
        // The chosen product id; every list filter and the paired-section visibility depend on it.
        ownerId = ProductCatalog.getChoiceProduct(this);

        // Screen density captured here is what onDevicesLoaded uses to size both lists.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ImageView backView = (ImageView) findViewById(R.id.back);
        TextView rightView = (TextView) findViewById(R.id.info);

        scanToggleView = (TextView) findViewById(R.id.scan_toggle);
        scanProgress = (ProgressBar) findViewById(R.id.scan_progress);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanList.this.finish();
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "From" extra makes the guide's hint just close and return here instead of
                // moving on to Connect.
                Intent intent = new Intent();
                intent.setClass(ScanList.this, Guide.class);
                intent.putExtra("From", "InAppInfo");
                ScanList.this.startActivity(intent);
            }
        });
        scanToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a scan with a 30000 ms limit, or stops the one running; the button text
                // changes only when the manager reports the new state.
                if (!scanning) {
                    scanStartTime = System.currentTimeMillis();
                    // The flag is true only when pairedStartTime is later than the scan start just
                    // recorded.
                    bleManager.startScan(30000L, pairedStartTime > scanStartTime);
                } else {
                    bleManager.stopScan();
                }
            }
        });

        scanHeader = (TextView) findViewById(R.id.remote_header);
        scanListView = (ListView) findViewById(R.id.scan_list);
        pairedListView = (ListView) findViewById(R.id.remote_list);

        scanStartTime = System.currentTimeMillis();
        pairedStartTime = System.currentTimeMillis();

        scanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                connectScannedDevice(position);
            }
        });
        pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                connectPairedDevice(position);
            }
        });

        bleManager = new DockManager(this);

        // Without BLE support a toast is shown and the page stays open; with Bluetooth off it
        // closes; the found and lost callbacks and the first refresh are set up only when both
        // checks pass.
        if (!bleManager.isBleSupported()) {
            Toast.makeText(ScanList.this, "Device doesn't have BLE support!", Toast.LENGTH_LONG).show();

        } else if (!bleManager.isBluetoothEnabled()) {
            Toast.makeText(this, "error_bluetooth_not_supported", Toast.LENGTH_LONG).show();
            ScanList.this.finish();
        } else {

            bleManager.setDeviceFoundCallback(new DockManager.DeviceFoundCallback() {
                @Override
                public void deviceFound() {
                    getLogTag();
                    refreshDeviceViews();
                }
            });

            bleManager.setDeviceLostCallback(new DockManager.DeviceLostCallback() {
                @Override
                public void deviceLost() {
                    getLogTag();
                    refreshDeviceViews();
                }
            });

            refreshDeviceViews();
        }

        // Registered after the branch, so the listener is set on every path, including the
        // unsupported one.
        bleManager.setScanListener(createScanCallback());
        getLogTag();
    }

    final DockManager.ScanListener createScanCallback() {
        return new DockManager.ScanListener() {

            @Override
            public void onDevicesLoaded(final List<BleDevice> scanlist, final List<BleDevice> pairedlist) {

                // Keeps only devices whose address DeviceCompat accepts for this product; an empty
                // input yields an empty list and the list view shrinks to its minimum height.
                List<BleDevice> validScanList = new ArrayList<>();
                for (BleDevice device : scanlist) {
                    if (DeviceCompat.isValidPairing(ownerId, device.getAddress())) {
                        validScanList.add(device);
                    }
                }

                // Views and metrics are null after onDestroy, so a late callback skips the UI
                // work.
                if (scanListView != null && displayMetrics != null) {

                    if (scannedDevices == null) {
                        scannedDevices = new ArrayList<>();
                    } else {
                        // Cleared rather than replaced, because the adapter holds this exact list
                        // object.
                        scannedDevices.clear();
                    }
                    scannedDevices.addAll(validScanList);

                    if (scanAdapter == null) {
                        // On first load the adapter is built on the list just filled; later loads
                        // refill that same list.
                        scanAdapter = new DeviceListAdapter(ScanList.this, scannedDevices, bleManager);
                        scanAdapter.setFilterMode(0);
                        scanListView.setAdapter(scanAdapter);
                    } else {
                        scanAdapter.notifyDataSetChanged();
                    }

                    final int pairedSize = scannedDevices.size();
                    // 61.5 dp converted to pixels; at density 2.0 a row is 123 px, so up to three
                    // items give 369 px and five items give 615 px, letting the list show every
                    // row.
                    final int itemHeight = (int) (displayMetrics.density * 61.5);
                    if (pairedSize <= 3) {
                        scanListView.getLayoutParams().height = itemHeight * 3;
                    } else {
                        scanListView.getLayoutParams().height = pairedSize * itemHeight;
                    }
                }

                // For unknown products the paired list is never filled, which matches
                // refreshDeviceViews hiding that section.
                if (! DeviceCompat.isKnownModel(ownerId)) {
                    return;
                }

                List<BleDevice> validPairedList = new ArrayList<>();
                for (BleDevice device : pairedlist) {
                    if (DeviceCompat.isRemotePairing(ownerId, device.getAddress())) {
                        validPairedList.add(device);
                    }
                }

                if (pairedListView != null && displayMetrics != null) {
                    if (pairedDevices == null) {
                        pairedDevices = new ArrayList<>();
                    } else {
                        pairedDevices.clear();
                    }
                    pairedDevices.addAll(validPairedList);

                    if (pairedAdapter == null) {
                        pairedAdapter = new DeviceListAdapter(ScanList.this, pairedDevices, bleManager);
                        // Filter mode 1 marks the paired list, against mode 0 for the scanned
                        // list.
                        pairedAdapter.setFilterMode(1);
                        pairedListView.setAdapter(pairedAdapter);
                    } else {
                        pairedAdapter.notifyDataSetChanged();
                    }

                    final int pairedSize = pairedDevices.size();
                    final int itemHeight = (int) (displayMetrics.density * 61.5);
                    if (pairedSize <= 3) {
                        pairedListView.getLayoutParams().height = itemHeight * 3;
                    } else {
                        pairedListView.getLayoutParams().height = pairedSize * itemHeight;
                    }
                }
            }
            @Override
            public void onScanStateChanged(boolean starting) {
                getLogTag();

                // Shows the stop label and the spinner while scanning, and the start label with
                // the spinner removed otherwise.
                if (starting) {
                    scanToggleView.setText(getString(R.string.deviceScanStop));
                    scanProgress.setVisibility(View.VISIBLE);

                } else {
                    scanToggleView.setText(getString(R.string.deviceScanStart));
                    scanProgress.setVisibility(View.GONE);
                }
                scanning = starting;
            }
        };
    }


    /**
     * Sets the paired section's visibility from the product id; scanHeader is the remote header,
     * so it is hidden along with the paired list.
     */
    final void refreshDeviceViews() {

        boolean deviceIsGenie2 = false;

        if (bleManager.getConnectedDevice() != null && bleManager.getConnectedDevice().connected) {
            String name = bleManager.getConnectedDevice().getName();
            getLogTag();
            deviceIsGenie2 = "GenieIR-Dock".equals(name);
        }

        getLogTag();

        if (! DeviceCompat.isKnownModel(ownerId)) {

            // For unknown products, a scan is stopped here when the manager's BLE manager reports
            // a connection.
            if (bleManager.getBleManager().connected) {
                bleManager.stopScan();
            }

            scanHeader.setVisibility(View.GONE);
            pairedListView.setVisibility(View.GONE);

        } else {
            scanHeader.setVisibility(View.VISIBLE);
            pairedListView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLogTag();

        // Nulling these makes the null checks in the scan listener and in the connect helpers skip
        // any callback that arrives later.
        scanListView = null;
        pairedListView = null;
        scannedDevices = null;
        pairedDevices = null;
        scanAdapter = null;
        pairedAdapter = null;
        scanToggleView = null;
        scanProgress = null;
        displayMetrics = null;
        bleManager = null;

        // Swaps in an empty view so the inflated layout is detached; the gc and finalization calls
        // are only requests to the VM.
        setContentView(new View(this));
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getLogTag();
        // Released on every pause; the callbacks set in initContentView stay for the next scan.
        bleManager.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only logs; releasing the manager happens in onPause.
        getLogTag();
    }
}
