/*
 * Runs a Bluetooth LE scan that sorts matching devices into a primary and a secondary map keyed by
 * address, then reports both maps to a listener about once a second. start() resets any earlier
 * scan, checks that BLE is present and enabled, and queues startScanTask. That task starts the
 * adapter scan and a background loop. onLeScan sorts each result on a single-thread executor. Each
 * second the loop also adds the connected dock or remote device, drops entries older than 3
 * seconds, and posts the maps back on the handler thread.
 */
package com.torrodor.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.torrodor.application.App;
import com.torrodor.ble.BleManager;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.lib.AddressPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BluetoothScanner implements BluetoothAdapter.LeScanCallback {

	/**
	 * Static, so the 5-second restart gap in start() applies across every scanner instance; it
	 * stays 0 until the first stop() that finds an adapter.
	 */
	private static long lastStopTime;

	private BluetoothAdapter bluetoothAdapter;
	private Handler handler;
	private ScanListener listener;
	private Thread scanThread;

	/**
	 * Written from the executor and scan-loop threads while the handler thread reads them, hence
	 * concurrent maps.
	 */
	private Map<String, BluetoothDevice> primaryDevices = new ConcurrentHashMap<String, BluetoothDevice>();
	private Map<String, BluetoothDevice> secondaryDevices = new ConcurrentHashMap<String, BluetoothDevice>();

	private List<String> targetNames = new ArrayList<String>();

	private Activity activity;

	public BluetoothScanner(Activity activity, String targetName) {
		super();
		this.activity = activity;
		this.targetNames.add(targetName);
	}

	private boolean scanning = false;

	private Runnable startScanTask = new Runnable() {

		@Override
		public void run() {

			if (!scanning) {
				scanning = true;
				bluetoothAdapter.startLeScan(BluetoothScanner.this);
				if (scanThread == null) {
					scanThread = new Thread(scanLoop);
					scanThread.start();
				}
			}

		}

	};

	/**
	 * Last sighting per address across both device maps; the scan loop uses it to expire entries
	 * from them.
	 */
	private Map<String, Long> lastSeenTimes = new ConcurrentHashMap<String, Long>();

	private Runnable scanLoop = new Runnable() {

		@Override
		public void run() {

			while (scanning) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Read once into a local because stop() may null the field from another thread
				// during this pass.
				BluetoothAdapter adapter = bluetoothAdapter;

				if (scanning && adapter != null && listener != null) {

					App app = App.getInstance();

					BleManager bleManager = app.getDockClient(activity);

					if (bleManager != null && bleManager.connected) {

						// A connected dock is added each second even if it is not advertising,
						// which keeps its last-seen time fresh so the 3-second sweep never drops
						// it.
						String address = AddressPrefs.getDockAddress(activity);

						if (!TextUtils.isEmpty(address)) {

							BluetoothDevice device = adapter.getRemoteDevice(address);

							for (String name : targetNames) {

								if (DeviceCompat.isCompatibleDevice(activity, name, device)) {

									addDevice(address, device);

									break;

								}

							}

						}

					}

					// Ends true if any target name is a remote model; only then is the remote
					// client's address checked.
					boolean shouldCheckSpp = false;

					for (String name : targetNames) {

						shouldCheckSpp = DeviceCompat.isRemoteModel(name);

						if (shouldCheckSpp) {

							break;

						}

					}

					if (shouldCheckSpp) {

						BleManager bleSppManager = App.getInstance().getRemoteClient(activity);

						if (bleSppManager != null && bleSppManager.connected) {

							String address = AddressPrefs.getSecondaryAddress((Context) activity);

							if (!TextUtils.isEmpty(address)) {

								BluetoothDevice device = adapter.getRemoteDevice(address);

								for (String name : targetNames) {

									if (DeviceCompat.isRemoteCompatible(activity, name, device)) {

										addSppDevice(address, device);

										break;

									}

								}

							}

						}

					}

					// Drop devices that have not been seen for more than 3 seconds
					if (lastSeenTimes.size() > 0) {

						Iterator<Map.Entry<String, Long>> iterator = lastSeenTimes.entrySet().iterator();

						Long time;

						String address;

						long currentTime = System.currentTimeMillis();

						while (iterator.hasNext()) {

							Map.Entry<String, Long> item = iterator.next();

							address = item.getKey();

							time = item.getValue();

							// Example: last seen at 10000 and now 13001 gives 3001, so the entry
							// is dropped; at exactly 13000 it is kept.
							if (currentTime - time > 3000) {

								// Removes the address from both device maps, while the iterator
								// removes its time entry.
								removeAddress(address);

								iterator.remove();

							}

						}

					}

					Handler postHandler = handler;

					if (scanning && postHandler != null) {

						postHandler.post(new Runnable() {

							@Override
							public void run() {

								// stop() may have run between posting and delivery.
								if (!scanning) {
									return;
								}

								new StringBuilder("onScanResult:").append(primaryDevices.size()).append(" ")
										.append(secondaryDevices.size());

								for (Map.Entry<String, BluetoothDevice> entry : primaryDevices.entrySet()) {

									new StringBuilder("onScanDevice:").append(entry.getKey()).append("->")
											.append(entry.getValue().getName()).append("->")
											.append(entry.getValue().getAddress());

								}

								if (listener == null) {

									return;

								}

								listener.onDevicesFound(primaryDevices, secondaryDevices);

							}

						});

					}

				}

				scanThread = null;

			}

		}

	};

	private boolean processingResult = false;

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public void clear() {

		// Clearing lastSeenTimes too keeps the expiry sweep from acting on addresses that are no
		// longer listed.
		primaryDevices.clear();
		secondaryDevices.clear();

		lastSeenTimes.clear();

	}

	public void removeDevice(BluetoothDevice device) {

		String address = device.getAddress();

		removeAddress(address);

	}

	public void setListener(ScanListener listener) {

		this.listener = listener;

	}

	/**
	 * Leaves the lastSeenTimes entry in place; the next sweep after 3 seconds removes it.
	 */
	public void removeAddress(String address) {

		primaryDevices.remove(address);
		secondaryDevices.remove(address);

	}

	public void start() {

		// Calling stop() first drops any scan in progress, queued task and pending listener posts,
		// so start() can be called again safely.
		stop();

		if (handler == null) {
			// Handler() binds to the calling thread's Looper, so start() must run on a looper
			// thread; every listener callback arrives there.
			handler = new Handler();
		}

		handler.removeCallbacks(startScanTask);

		if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					if (listener == null) {
						return;
					}
					// The first argument is false only when the device lacks the BLE feature; a
					// missing or disabled adapter reports true for both.
					listener.onScanError(false, false);
				}

			});

			return;

		}

		BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);

		bluetoothAdapter = bluetoothManager.getAdapter();

		if (bluetoothAdapter == null) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					if (listener == null) {
						return;
					}

					listener.onScanError(true, true);

				}
			});

			return;
		}

		final boolean enabled = bluetoothAdapter.isEnabled();

		if (!enabled) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					if (listener == null) {
						return;
					}

					listener.onScanError(true, true);

				}

			});

			return;

		}

		handler.post(new Runnable() {

			@Override
			public void run() {

				if (listener == null) {
					return;
				}

				listener.onScanStarted();

			}

		});

		if (!scanning) {

			// Keep at least 5 seconds between the last stop and the next scan start
			long delay = 5000 - System.currentTimeMillis() + lastStopTime;

			// Example: stopped at 10000 and restarted at 12000 gives 3000 ms; restarting at 16000
			// gives -1, which is raised to 1.
			delay = delay > 0 ? delay : 1;

			handler.removeCallbacks(startScanTask);

			handler.postDelayed(startScanTask, delay);

		}

	}

	public void stop() {

		scanning = false;

		if (handler != null) {

			handler.removeCallbacks(startScanTask);

		}

		if (bluetoothAdapter != null) {

			lastStopTime = System.currentTimeMillis();

			// Setting scanning false makes the scan loop exit after its current one-second sleep.
			bluetoothAdapter.stopLeScan(this);

			bluetoothAdapter = null;

		}

		if (handler != null) {

			// Also discards listener posts still queued from the scan loop or start().
			handler.removeCallbacksAndMessages(null);

			handler = null;

		}

	}

	@Override
	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

		// While one result is still being sorted, later results are dropped rather than queued, so
		// a device may need several advertisements to be picked up.
		if (!scanning || device == null || processingResult) {
			return;
		}

		processingResult = true;

		executor.execute(new Runnable() {

			@Override
			public void run() {

				// The first name that matches wins; a device goes to the secondary map only when
				// the name is a remote model and the primary check failed.
				for (String name : targetNames) {

					if (DeviceCompat.isCompatibleDevice(activity, name, device)) {

						addDevice(device.getAddress(), device);

						break;

					} else if (DeviceCompat.isRemoteModel(name)) {

						if (DeviceCompat.isRemoteCompatible(activity, name, device)) {

							addSppDevice(device.getAddress(), device);

							break;

						}

					}

				}

				processingResult = false;

			}

		});

	}

	private void addDevice(String address, BluetoothDevice device) {

		primaryDevices.put(address, device);

		lastSeenTimes.put(address, System.currentTimeMillis());

	}

	private void addSppDevice(String address, BluetoothDevice device) {

		secondaryDevices.put(address, device);

		lastSeenTimes.put(address, System.currentTimeMillis());

	}

	public interface ScanListener {

		void onScanStarted();

		/**
		 * Called with false, false when BLE is unsupported, and with true, true when the adapter
		 * is missing or disabled.
		 */
		void onScanError(boolean bleSupported, boolean bluetoothUnavailable);

		void onDevicesFound(Map<String, BluetoothDevice> devices, Map<String, BluetoothDevice> extraDevices);

	}

}
