/*
 * Runs the screen that finds a BLE dock (and, when enabled, a remote), connects to it and then
 * hands off to a main screen. setupContent builds the views and the scanner. onResume asks for
 * coarse location, and once that is granted, listeners go onto both shared BleManager clients and
 * scanning starts. Each scan result picks a device, stops the scan and posts a connect task. A
 * dock attempt is dropped after 6 s unless the dock's connect message cancels that first, and a
 * confirmed connect arms connectionListener on the watcher. connectState, dockReady, paused and
 * the handler's queue of delayed tasks are shared by all of these paths.
 */
package com.torrodor.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrodor.ble.BleManager;
import com.torrodor.ble.CameraMessage;
import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth.BluetoothScanner;
import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.lib.AddressPrefs;
import com.torrodor.lib.BaseDeviceActivity;
import com.torrodor.monitor.Watcher;
import com.torrodor.ui.R;
import com.torrodor.application.App;
import com.galnovio.util.permission.PermissionHelper;
import com.galnovio.wonderfie.analytics.Analytics;
import com.galnovio.wonderfie.analytics.VersionChecker;
import com.galnovio.wonderfie.image.ConfigStore;

import java.util.Arrays;
import java.util.Map;

public class Connect extends BaseDeviceActivity {

    /**
     * Shared BLE clients taken from App in setupContent. disconnectAll sets them to null, so each
     * use checks for null before touching them.
     */
    BleManager remoteClient;
    BleManager dockClient;
    /**
     * Devices chosen from the latest scan results. A connection-state callback clears them after a
     * disconnect, so the next scan can choose again.
     */
    BluetoothDevice remoteDevice;
    BluetoothDevice dockDevice;
    /**
     * Every delayed step (connect tasks, poll, rescan, countdown, delayed screen switch) is posted
     * here, so clearPendingTasks cancels them all at once.
     */
    Handler handler = new Handler();
    /**
     * Only 0 and 1 are ever assigned. 0 means waiting for the user to tap the waiting panel, and 1
     * means scanning or connecting. refreshView and updateStatus choose images, panels and status
     * text from it.
     */
    int connectState = 0;
    /**
     * The "From" extra of the launching intent. When it is non-null, the multi-device notice can
     * appear and a back press leaves the links connected.
     */
    String sourceName = null;
    String deviceModel = null;
    BluetoothScanner deviceScanner;
    SharedPreferences prefs;
    ImageView remoteIcon;
    ImageView deviceIcon;
    private View footerPanel;
    private TextView hintView;
    TextView noticeView;
    View waitingPanel;
    private View connectedPanel;
    private TextView subtitleView;
    private TextView addressView;
    private TextView statusView;
    private View actionButton;
    private TextView countdownView;
    /**
     * 0 until the first updateCountdown with ads enabled. After that it holds the wall-clock
     * millis that the 5 second countdown in isCountdownDone is measured from.
     */
    private long connectStartTime;

    @Override
    protected final void setupContent() {

        // Per the Android rule, the no-title feature must be requested before setContentView adds
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.d.c);

        // This preference file is where onDevicesFound reads the saved remote address. The dock
        // address is read through AddressPrefs instead.
        prefs = getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
        sourceName = getIntent().getStringExtra("From");
        deviceModel = ProductCatalog.getChoiceProduct(this);

        deviceIcon = (ImageView) findViewById(R.c.s);
        remoteIcon = (ImageView) findViewById(R.c.cb);
        noticeView = (TextView) findViewById(R.c.bD);
        hintView = (TextView) findViewById(R.c.w);
        subtitleView = (TextView) findViewById(R.c.bm);
        waitingPanel = findViewById(R.c.dv);
        connectedPanel = findViewById(R.c.dz);
        footerPanel = findViewById(R.c.dw);
        // The remote icon stays only when the chosen product is a remote model and remote config
        // allows remote connection. Otherwise it is hidden and later blink calls on it have no
        // visible effect.
        if (!DeviceCompat.isRemoteModel(deviceModel) || !RemoteConfig.getInstance().isConnectRemote()) {
            if (remoteIcon != null) {
                remoteIcon.setVisibility(View.GONE);
            }
        }
        if (noticeView != null) {
            noticeView.setVisibility(View.GONE);
        }
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
        addressView = (TextView) findViewById(R.c.M);
        statusView = (TextView) findViewById(R.c.cN);
        actionButton = findViewById(R.c.dA);
        // The stick, Fiebot and biaxial-gimbal tests run before the general gimbal test, so the
        // first match wins. A model matching none of them gets the genie image.
        if (deviceIcon != null) {
            if (ProductCatalog.isStick(deviceModel)) {
                deviceIcon.setImageResource(R.drawable.allproj_magicwand_device);
            } else if (ProductCatalog.isFiebot(deviceModel)) {
                deviceIcon.setImageResource(R.drawable.allproj_device_dock);
            } else if (ProductCatalog.isGimbalD1(deviceModel)) {
                deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_biaxial);
            } else if (ProductCatalog.isGimbal(deviceModel)) {
                deviceIcon.setImageResource(R.drawable.allproj_device_gimbal);
            } else {
                deviceIcon.setImageResource(R.drawable.allproj_device_genie);
            }
        }
        // The clients are not fetched yet, so dockClient is null here. The address text is blank
        // and the status shows either connecting or waiting, depending on connectState and the
        // waiting panel.
        updateStatus();
        // One listener serves every clickable view and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // A tap on the device icon opens the main screen if the dock is already connected.
                // It still posts dockConnectTask, which does nothing while the dock is connected
                // or no dock device is chosen.
                if (id == R.c.s) {
                    if (dockClient != null && dockClient.connected) {
                        openMainScreen();
                    }
                    handler.postDelayed(dockConnectTask, 100);
                } else if (id == R.c.cb) {
                    if (remoteClient != null && remoteClient.connected) {
                        openMainScreen();
                    }
                    handler.postDelayed(remoteConnectTask, 100);
                } else if (id == R.c.bD) {
                    startActivityForResult(new Intent(Connect.this, ScanList.class), 100);
                } else if (id == R.c.w || id == R.c.dw) {
                    openMainScreen();
                } else if (id == R.c.bm) {
                    disconnectAll();
                } else if (id == R.c.dv) {
                    connectState = 1;
                    startScan(true);
                } else if (id == R.c.dz) {
                    if (dockClient != null && dockClient.connected) {
                        dockClient.disconnectGatt();
                    }
                    if (remoteClient != null && remoteClient.connected) {
                        remoteClient.disconnectGatt();
                    }
                    if (waitingPanel != null) {
                        connectState = 0;
                        deviceScanner.stop();
                    }
                    refreshView();
                }
            }
        };
        deviceIcon.setOnClickListener(onClickListener);
        if (remoteIcon != null) {
            remoteIcon.setOnClickListener(onClickListener);
        }
        if (noticeView != null) {
            noticeView.setOnClickListener(onClickListener);
        }
        if (hintView != null) {
            hintView.setOnClickListener(onClickListener);
        }
        if (subtitleView != null) {
            subtitleView.setOnClickListener(onClickListener);
        }
        if (waitingPanel != null) {
            waitingPanel.setOnClickListener(onClickListener);
        }
        if (connectedPanel != null) {
            connectedPanel.setOnClickListener(onClickListener);
        }
        if (footerPanel != null) {
            footerPanel.setOnClickListener(onClickListener);
        }
        countdownView = (TextView) findViewById(R.c.cJ);
        // The connecting countdown text is shown only when remote config has ads open.
        // isCountdownDone and updateCountdown both skip their work when this view is missing.
        if (countdownView != null) {
            countdownView.setVisibility(RemoteConfig.getInstance().isAdOpen() ? View.VISIBLE : View.GONE);
        }
        App app = App.getInstance();
        // The clients come from the App instance rather than being created here. Their data and
        // connection listeners are attached later, in the permission-granted path.
        dockClient = app.getDockClient(this);
        remoteClient = app.getRemoteClient(this);
        // 設定藍牙即時指令
        CameraMessage.init(ConfigStore.getInstance().getNode("Blecommand"));
        // deviceScanner is still null on the first pass. The stop only matters if setupContent
        // runs again on this instance.
        if (deviceScanner != null) {
            deviceScanner.stop();
        }
        deviceScanner = new BluetoothScanner(this, deviceModel);
        deviceScanner.setListener(new BluetoothScanner.ScanListener() {
            @Override
            public void onScanStarted() {
                refreshView();
            }

            @Override
            public void onDevicesFound(Map<String, BluetoothDevice> mapDocks, Map<String, BluetoothDevice> mapRemotes) {
                //Show the device list entry when several devices are found
                if (noticeView != null) {
                    // The device-list entry appears only when the screen was opened with a "From"
                    // extra and more than one dock or more than one remote was seen. For example,
                    // two docks and one remote shows it, while one of each hides it.
                    if (sourceName != null && (mapDocks.size() > 1 || mapRemotes.size() > 1)) {
                        noticeView.setVisibility(View.VISIBLE);
                    } else {
                        noticeView.setVisibility(View.GONE);
                    }
                }
                //Chose dock and remote address if they haven't chosen
                if (mapDocks.size() > 0 && dockClient != null && !dockClient.connected) {
                    // 選擇一個裝置
                    if (dockDevice == null) {
                        // The saved dock address wins if it is among the results. Otherwise the
                        // first non-null device in the map's iteration order is used. For example,
                        // saved "AA" with results {BB, CC} picks whichever of BB or CC the map
                        // yields first.
                        String dockAddress = AddressPrefs.getDockAddress(Connect.this);
                        if (!TextUtils.isEmpty(dockAddress) && mapDocks.containsKey(dockAddress)) {
                            dockDevice = mapDocks.get(dockAddress);
                        } else {
                            for (Map.Entry<String, BluetoothDevice> entry : mapDocks.entrySet()) {
                                dockDevice = entry.getValue();
                                if (dockDevice != null) {
                                    break;
                                }
                            }
                        }
                    }
                    // Once a dock is chosen, its icon stops blinking and scanning stops so the
                    // connect can proceed. The connect is posted 100 ms later rather than run
                    // inside the scan callback.
                    if (dockDevice != null) {
                        stopBlink(deviceIcon);
                        deviceScanner.stop();
                        handler.postDelayed(dockConnectTask, 100);
                        return;
                    }
                }
                //Otherwise choose a remote device
                if (RemoteConfig.getInstance().isConnectRemote() && mapRemotes.size() > 0 && remoteClient != null && !remoteClient.connected) {
                    if (remoteDevice == null) {
                        // Read from the "TorroDor" preference file under the same key that
                        // remoteConnectTask saves through AddressPrefs. As with docks, it falls
                        // back to the first non-null result.
                        String remoteAddress = prefs.getString("Select_Remote_Address", null);
                        if (!TextUtils.isEmpty(remoteAddress) && mapRemotes.containsKey(remoteAddress)) {
                            remoteDevice = mapRemotes.get(remoteAddress);
                        } else {
                            for (Map.Entry<String, BluetoothDevice> entry : mapRemotes.entrySet()) {
                                remoteDevice = entry.getValue();
                                if (remoteDevice != null) {
                                    break;
                                }
                            }
                        }
                    }
                    // Same as the dock path: stop the blink and the scan, then post the connect
                    // 100 ms later.
                    if (remoteDevice != null) {
                        stopBlink(remoteIcon);
                        deviceScanner.stop();
                        handler.postDelayed(remoteConnectTask, 100);
                    }
                }
            }

            @Override
            public void onScanError(boolean supportBle, boolean enableAdapter) {
                // Three cases: no BLE support only shows a toast; an adapter that cannot be
                // enabled shows a toast and closes the screen; otherwise the user is asked to turn
                // Bluetooth on.
                if (!supportBle) {
                    Toast.makeText(Connect.this, "Device doesn't have BLE support!", Toast.LENGTH_LONG).show();
                } else if (!enableAdapter) {
                    Toast.makeText(Connect.this, "error_bluetooth_not_supported", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Connect connect = Connect.this;
                    // 設定藍芽
                    AlertDialog.Builder builder = new AlertDialog.Builder(connect);
                    builder.setTitle(connect.getString(R.string.BlueTooth));
                    builder.setMessage(connect.getString(R.string.BlueToothOPEN));
                    builder.setPositiveButton(connect.getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // 開啟藍芽
                                ((BluetoothManager) Connect.this.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
                                handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        Toast.makeText(Connect.this, Connect.this.getString(R.string.bluetoothStart), Toast.LENGTH_LONG).show();
                                    }
                                }, 1500);
                                handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        Connect.this.startScan(false);
                                    }
                                }, 3500);
                            }
                        }
                    });
                    builder.setCancelable(false);
                    // Showing a dialog for a finishing activity is skipped so the builder is not
                    // shown on a screen that is closing.
                    if (!connect.isFinishing()) {
                        builder.show();
                    }
                }
            }
        });
        // The version check runs only when the checker is enabled and the "Gw" config node has
        // connectCheckVersion set to the exact string "true".
        if (VersionChecker.getInstance().isEnabled() && "true".equals(ConfigStore.getInstance().getValue("Gw", "connectCheckVersion"))) {
            VersionChecker.getInstance().check(this);
        }
        // A fresh watcher. connectionListener is added to it each time a confirmed connect message
        // arrives while dockReady is false.
        watcher = new Watcher();
    }

    //Start scan
    final void startScan(boolean force) {
        // Without force, scanning starts only in state 1 or in a layout without a waiting panel.
        // For example, state 0 with the panel present only redraws. Starting always sets state 1
        // and clears earlier results, so devices removed after a drop are not reused.
        if (force || waitingPanel == null || connectState == 1) {
            connectState = 1;
            deviceScanner.clear();
            deviceScanner.start();
        }
        refreshView();
    }

    /**
     * Builds an endless fade-in (repeat count -1) of 2 s that starts after 100 ms. The view is
     * disabled while it blinks, so its taps are ignored until stopBlink enables it again.
     */
    private static void startBlink(View view) {
        if (view != null) {
            AnimationSet animation = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(2000);
            alpha.setStartOffset(100);
            alpha.setRepeatCount(-1);
            animation.addAnimation(alpha);
            animation.setFillBefore(false);
            animation.setFillAfter(true);
            view.startAnimation(animation);
            view.setEnabled(false);
        }
    }

    /**
     * Clears any running animation and enables the view again. It is safe to call on a view that
     * is not blinking.
     */
    static void stopBlink(View view) {
        if (view != null) {
            view.clearAnimation();
            view.setEnabled(true);
        }
    }

    //Refresh view
    final void refreshView() {
        //if docking has connected
        if (dockClient != null && dockClient.connected) {
            if (deviceIcon != null) {
                if (ProductCatalog.isStick(deviceModel)) {
                    deviceIcon.setImageResource(R.drawable.allproj_magicwand_device_connect);
                } else if (ProductCatalog.isFiebot(deviceModel)) {
                    deviceIcon.setImageResource(R.drawable.allproj_device_dock_connect);
                } else if (ProductCatalog.isGimbalD1(deviceModel)) {
                    deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_biaxial_connect);
                } else if (ProductCatalog.isGimbal(deviceModel)) {
                    deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_connect);
                } else {
                    deviceIcon.setImageResource(R.drawable.allproj_device_genie_connect);
                }
            }
            stopBlink(deviceIcon);
            if (waitingPanel != null) {
                waitingPanel.setVisibility(View.GONE);
            }
            if (footerPanel != null) {
                footerPanel.setVisibility(View.GONE);
            }
            if (connectedPanel != null) {
                connectedPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceIcon != null) {
                // In the waiting state the icon does not blink, because the waiting panel is where
                // the user starts the scan.
                if (connectState == 0) {
                    if (ProductCatalog.isStick(deviceModel)) {
                        deviceIcon.setImageResource(R.drawable.allproj_magicwand_device_wait);
                    } else if (ProductCatalog.isFiebot(deviceModel)) {
                        deviceIcon.setImageResource(R.drawable.allproj_device_dock_wait);
                    } else if (ProductCatalog.isGimbalD1(deviceModel)) {
                        deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_biaxial_wait);
                    } else if (ProductCatalog.isGimbal(deviceModel)) {
                        deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_wait);
                    } else {
                        deviceIcon.setImageResource(R.drawable.allproj_device_genie_wait);
                    }
                    stopBlink(deviceIcon);
                    if (waitingPanel != null) {
                        waitingPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    // While scanning, the plain product image blinks and the waiting panel is
                    // hidden.
                    if (ProductCatalog.isStick(deviceModel)) {
                        deviceIcon.setImageResource(R.drawable.allproj_magicwand_device);
                    } else if (ProductCatalog.isFiebot(deviceModel)) {
                        deviceIcon.setImageResource(R.drawable.allproj_device_dock);
                    } else if (ProductCatalog.isGimbalD1(deviceModel)) {
                        deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_biaxial);
                    } else if (ProductCatalog.isGimbal(deviceModel)) {
                        deviceIcon.setImageResource(R.drawable.allproj_device_gimbal);
                    } else {
                        deviceIcon.setImageResource(R.drawable.allproj_device_genie);
                    }
                    startBlink(deviceIcon);
                    if (waitingPanel != null) {
                        waitingPanel.setVisibility(View.GONE);
                    }
                }
            }

            // For a dock that is not connected, the connected panel and the footer switch with
            // connectState: state 1 shows the connected panel and hides the footer, and state 0
            // does the reverse.
            if (connectedPanel != null) {
                connectedPanel.setVisibility(connectState == 0 ? View.GONE : View.VISIBLE);
            }
            if (footerPanel != null) {
                footerPanel.setVisibility(connectState == 0 ? View.VISIBLE : View.GONE);
            }
        }

        //Check if remote has connected
        if (remoteClient != null && remoteClient.connected) {
            if (remoteIcon != null) {
                remoteIcon.setImageResource(R.drawable.allproj_device_remote_connect);
            }
            stopBlink(remoteIcon);
        } else {
            if (remoteIcon != null) {
                remoteIcon.setImageResource(R.drawable.allproj_device_remote);
            }
            if (connectState == 1) {
                startBlink(remoteIcon);
            } else {
                stopBlink(remoteIcon);
            }
        }

        updateStatus();
        updateCountdown();
    }

    /**
     * Returns true at once when ads are off or there is no countdown view. Otherwise at least 5000
     * ms must have passed since connectStartTime. For example, 4999 ms gives false and 5000 ms
     * gives true, and a start time of 0 gives false.
     */
    private boolean isCountdownDone() {
        if (!RemoteConfig.getInstance().isAdOpen() || countdownView == null) {
            return true;
        }
        return connectStartTime > 0 && System.currentTimeMillis() - connectStartTime >= 5000;
    }

    /**
     * Stamps the start time on the first call, writes the countdown text and reposts countdownTask
     * one second later. That task calls back here until isCountdownDone and isConnectedForModel
     * both hold.
     */
    private void updateCountdown() {
        if (RemoteConfig.getInstance().isAdOpen() && countdownView != null) {
            if (connectStartTime == 0) {
                connectStartTime = System.currentTimeMillis();
            }
            // Whole seconds, truncated. For example, 2999 ms gives 2, so the text ends with "(1)".
            // Elapsed values 0, 1 and 2 show "(3)", "(2)" and "(1)".
            int elapsed = (int) ((System.currentTimeMillis() - connectStartTime) / 1000);
            StringBuilder text = new StringBuilder(getString(R.string.gw_ad_connecting));
            if (elapsed < 3) {
                text.append("(").append(3 - elapsed).append(")");
            } else {
                // From 3 s on, the dots cycle by the remainder. For example, 3 gives ".. ", 4
                // gives "..." and 5 gives ".  ". The fixed width keeps the text length steady.
                int dotCount = elapsed % 3;
                if (dotCount == 0) {
                    text.append(".. ");
                } else if (dotCount == 1) {
                    text.append("...");
                } else if (dotCount == 2) {
                    text.append(".  ");
                }
            }
            countdownView.setText(text);
            handler.postDelayed(countdownTask, 1000);
        }
    }

    /**
     * The address view shows the dock's name only while the dock is connected and named. The
     * status reads connected, connecting (state 1 or no waiting panel) or waiting, each with its
     * own color.
     */
    final void updateStatus() {
        if (addressView != null) {
            if (dockClient != null && dockClient.connected && dockClient.getName() != null) {
                addressView.setText(dockClient.getName());
            } else {
                addressView.setText("");
            }
        }
        if (statusView != null) {
            if (dockClient != null && dockClient.connected) {
                statusView.setText(R.string.gw_connect_stat_connected);
                statusView.setTextColor(getResources().getColor(R.b.b));
            } else if (waitingPanel == null || connectState != 0) {
                statusView.setText(R.string.gw_connect_stat_connecting);
                statusView.setTextColor(getResources().getColor(R.b.c));
            } else {
                statusView.setText(R.string.gw_connect_stat_wait);
                statusView.setTextColor(getResources().getColor(R.b.d));
            }
        }
        if (actionButton != null) {
            // The action view is disabled only while a connect is under way without a dock link.
            // For example, a null dock in state 1 is disabled, while state 0 or a connected dock
            // is enabled.
            if ((dockClient == null || !dockClient.connected) && connectState != 0) {
                actionButton.setEnabled(false);
            } else {
                actionButton.setEnabled(true);
            }
        }
    }

    /**
     * Each client is disconnected and then closed, and its field is set to null. Every later check
     * in this class then treats it as absent, until setupContent fetches the clients again.
     */
    final void disconnectAll() {
        if (dockClient != null) {
            dockClient.disconnectGatt();
            dockClient.closeGatt();
            dockClient = null;
        }
        if (remoteClient != null) {
            remoteClient.disconnectGatt();
            remoteClient.closeGatt();
            remoteClient = null;
        }
    }

    /**
     * Does nothing while paused, which is why onActivityResult clears paused first. Blinks stop
     * before the 50 ms delayed switch, and the switch is skipped if the activity is already
     * finishing.
     */
    final void openMainScreen() {
        if (!paused) {
            stopBlink(deviceIcon);
            stopBlink(remoteIcon);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        Intent intent;
                        String model = deviceModel;
                        // Every model except "Selfie-Stick" and "Stick-Agan" satisfies the final
                        // clause, so only those two names open the stick Main. All others open the
                        // integration Main.
                        if (model.equals("Fiebot") || model.equals("Fiebot2L") || model.equals("Gimbal") || model.equals("Gimbal_NoRemote")
                                || model.equals("Gimbal-D1") || model.equals("Genie_Ading") || model.equals("Genie_QinAiPai")
                                || model.equals("Genie_FollowMe") || model.equals("GenieIR") || model.equals("GenieRF")
                                || model.equals("SR04") || model.equals("Genie_Hv") || model.equals("A-Fu") || model.equals("A-Fu") || (!model.equals("Selfie-Stick") && !model.equals("Stick-Agan"))) {
                            intent = new Intent(Connect.this, com.torrodor.integration.Main.class);
                        } else {
                            intent = new Intent(Connect.this, com.torrodor.stick.Main.class);
                        }

                        // The "Task" extra is passed through when present. The screen switch uses
                        // no transition, and this activity finishes so it leaves the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        String task = getIntent().getStringExtra("Task");
                        if (!TextUtils.isEmpty(task)) {
                            intent.putExtra("Task", task);
                        }
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
            }, 50);
        }
    }

    /**
     * One countdown tick: it opens the main screen once the countdown is done and the links needed
     * for the model are up. Otherwise it redraws the text, which posts the next tick.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (isCountdownDone() && isConnectedForModel()) {
                openMainScreen();
            } else {
                updateCountdown();
            }
        }
    };

    /**
     * With remote connection enabled, only the dock link is required for the stick models, A-Fu,
     * GenieIR, GenieRF, Gimbal_NoRemote and Fiebot2L, and every other model needs both dock and
     * remote. With it disabled, only the dock counts. For example, "Gimbal" with the dock up and
     * the remote down returns false.
     */
    private boolean isConnectedForModel() {
        if (RemoteConfig.getInstance().isConnectRemote()) {
            String model = deviceModel;
            BleManager dock = dockClient;
            BleManager remote = remoteClient;
            if (!model.equals("Selfie-Stick") && !model.equals("Stick-Agan")) {
                if (!model.equals("A-Fu") && !model.equals("A-Fu")) {
                    if (model.equals("GenieIR") || model.equals("GenieRF") || model.equals("Gimbal_NoRemote")) {
                        if (dock == null || !dock.connected) {
                            return false;
                        }
                    } else if (model.equals("Fiebot2L")) {
                        if (dock == null || !dock.connected) {
                            return false;
                        }
                    } else if (dock == null || !dock.connected || remote == null || !remote.connected) {
                        return false;
                    }
                } else if (dock == null || !dock.connected) {
                    return false;
                }
            } else if (dock == null || !dock.connected) {
                return false;
            }
            return true;
        } else if (dockClient == null || !dockClient.connected) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        paused = false;
        // A device picked from ScanList leads straight to the main screen. paused
        // is cleared first because openMainScreen is skipped while paused.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            openMainScreen();
        }
    }

    @Override
    public void onBackPressed() {
        // Links are dropped only when the screen was not opened with a "From" extra. finish runs
        // 50 ms later unless the activity is already finishing.
        if (sourceName == null) {
            disconnectAll();
        }
        stopBlink(deviceIcon);
        stopBlink(remoteIcon);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, the view, handler and watcher references are released and the
        // layout is swapped for an empty View.
        super.onDestroy();
        stopLoading();
        deviceIcon = null;
        remoteIcon = null;
        hintView = null;
        noticeView = null;
        subtitleView = null;
        handler = null;
        watcher = null;
        setContentView(new View(this));
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent cancels every posted connect, poll, rescan and countdown step, along with
        // the loading indicator.
        super.onNewIntent(intent);
        stopLoading();
        clearPendingTasks();
    }

    @Override
    protected void onPause() {
        // paused is set before anything else, so a delayed openMainScreen call made from here on
        // does nothing. Scanning stops while the screen is in the background.
        paused = true;
        super.onPause();
        stopLoading();
        deviceScanner.stop();
    }

    /**
     * Keeps onResume from starting another location request while one is pending. The grant path
     * and the open-settings path clear it.
     */
    boolean permissionRequested = false;

    final void requestLocationPermission() {
        permissionRequested = true;
        // Request code 1000 matches the check in onRequestPermissionsResult. The callback's grant
        // branch attaches all client listeners and starts the scan.
        PermissionHelper.request(this, android.Manifest.permission.ACCESS_COARSE_LOCATION, 1000, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                permissionRequested = false;
                // Check that location services are enabled
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Location counts as available when either the GPS or the network provider is
                // enabled. If neither is, a dialog offers settings or closing the screen.
                boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean available = gps || network;
                if (!available) {
                    new AlertDialog.Builder(Connect.this).setTitle(R.string.wf_service_location_title)
                            .setMessage(R.string.wf_service_location_message).setPositiveButton(R.string.wf_setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            // The location settings screen is tried first. If no
                                            // activity handles it, the general settings screen is
                                            // tried, and a failure there is only printed.
                                            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                intent.setAction(Settings.ACTION_SETTINGS);
                                                try {
                                                    startActivity(intent);
                                                } catch (Exception f) {
                                                    f.printStackTrace();
                                                }
                                            }
                                        }
                                    }).setNegativeButton(R.string.wf_basic_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                } else {
                    // Listeners go on the dock client only after permission and location checks
                    // pass, so no connect or state event reaches this screen before then.
                    if (dockClient != null) {
                        dockClient.setDockDataListener(new BleManager.DockDataListener() {
                            @Override
                            public void onData(byte[] data) {
                                if (!isFinishing()) {
                                    // BLE data arrives through the client's callback. The handling
                                    // is moved to the UI thread because it changes views.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (data != null && data.length > 0) {
                                                // Only 6-byte frames are handled. A full-frame match
                                                // means the dock confirmed the connection, and the
                                                // first three bytes are compared against the
                                                // disconnected header.
                                                if (data.length == 6) {
                                                    byte[] dockHead = Arrays.copyOf(data, 3);
                                                    if (CameraMessage.matches(data, CameraMessage.DOCK_CONNECTED)) {
                                                        stopLoading();
                                                        if (dockClient != null) {
                                                            Analytics.getInstance().trackResourceEvent(R.string.ga_gw_category_connect, R.string.ga_gw_action_connect_dock,
                                                                    dockClient.getName());
                                                        }
                                                        if (deviceIcon != null) {
                                                            updateStatus();
                                                            if (ProductCatalog.isStick(deviceModel)) {
                                                                deviceIcon.setImageResource(R.drawable.allproj_magicwand_device_connect);
                                                            } else if (ProductCatalog.isFiebot(deviceModel)) {
                                                                deviceIcon.setImageResource(R.drawable.allproj_device_dock_connect);
                                                            } else if (ProductCatalog.isGimbalD1(deviceModel)) {
                                                                deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_biaxial_connect);
                                                            } else if (ProductCatalog.isGimbal(deviceModel)) {
                                                                deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_connect);
                                                            } else {
                                                                deviceIcon.setImageResource(R.drawable.allproj_device_genie_connect);
                                                            }
                                                        }
                                                        // A confirmed connect cancels the pending 6 s drop
                                                        // and the rescan, so the new link is kept.
                                                        handler.removeCallbacks(dockPollTask);
                                                        handler.removeCallbacks(refreshTask);
                                                        // dockReady stops repeated connect messages from
                                                        // stopping the scanner and re-adding the listener.
                                                        // connectionListener clears it on the next watcher
                                                        // change.
                                                        if (dockClient.connected && !dockReady) {
                                                            dockReady = true;
                                                            deviceScanner.stop();
                                                            // The dock's connect message can arrive several times in a row
                                                            watcher.addListener(connectionListener);
                                                        }
                                                    } else if (Arrays.equals(dockHead, CameraMessage.DOCK_DISCONNECTED)) {
                                                        stopLoading();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // Any dock state change cancels the pending drop and rescan and restarts
                        // scanning. On a disconnect, the device is also removed from the scanner's
                        // results and forgotten, so a different dock can be chosen.
                        dockClient.setConnectionListener(new BleManager.ConnectionListener() {
                            @Override
                            public void onStateChanged(int state) {
                                if (!isFinishing()) {
                                    handler.removeCallbacks(dockPollTask);
                                    handler.removeCallbacks(refreshTask);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            deviceScanner.start();
                                            if (dockClient != null && !dockClient.connected) {
                                                if (dockDevice != null) {
                                                    deviceScanner.removeDevice(dockDevice);
                                                    dockDevice = null;
                                                }
                                                refreshView();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    if (remoteClient != null) {
                        remoteClient.setRemoteDataListener(new BleManager.RemoteDataListener() {
                            @Override
                            public void onData(final byte[] data) {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (data != null && data.length > 0) {
                                                if (data.length == 6) {
                                                    // A confirmed remote connect shows the connected
                                                    // remote image. It arms the watcher only when the
                                                    // dock is already connected, sharing the dockReady
                                                    // guard with the dock path.
                                                    if (CameraMessage.matches(data, CameraMessage.REMOTE_CONNECTED)) {
                                                        stopLoading();
                                                        if (remoteClient != null) {
                                                            Analytics.getInstance().trackResourceEvent(R.string.ga_gw_category_connect, R.string.ga_gw_action_connect_dock,
                                                                    remoteClient.getName());
                                                        }
                                                        if (remoteIcon != null) {
                                                            remoteIcon.setImageResource(R.drawable.allproj_device_remote_connect);
                                                        }
                                                        if (dockClient.connected && !dockReady) {
                                                            dockReady = true;
                                                            deviceScanner.stop();
                                                            watcher.addListener(connectionListener);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // A remote state change restarts scanning, and on a disconnect the remote
                        // is removed from the results and forgotten before redrawing.
                        remoteClient.setConnectionListener(new BleManager.ConnectionListener() {
                            @Override
                            public void onStateChanged(int newState) {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            deviceScanner.start();
                                            if (remoteClient != null && !remoteClient.connected) {
                                                if (remoteDevice != null) {
                                                    deviceScanner.removeDevice(remoteDevice);
                                                    remoteDevice = null;
                                                }
                                                refreshView();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // Scanning starts only if the state or layout already allows it. In the
                    // waiting state the user still has to tap the waiting panel.
                    startScan(false);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results come back under request code 1000. The branches below choose granted, rationale
        // or denied from the first grant result and the rationale check.
        if (requestCode == 1000) {
            PermissionHelper.PermissionResult result = new PermissionHelper.PermissionResult() {
                @Override
                public void onGranted() {
                    // This grant path repeats the listener setup of requestLocationPermission, but
                    // leaves permissionRequested true, so onResume does not ask again afterwards.
                    permissionRequested = true;
                    // Check that location services are enabled
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    boolean available = gps || network;
                    if (!available) {
                        new AlertDialog.Builder(Connect.this).setTitle(R.string.wf_service_location_title)
                                .setMessage(R.string.wf_service_location_message).setPositiveButton(R.string.wf_setting,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    intent.setAction(Settings.ACTION_SETTINGS);
                                                    try {
                                                        startActivity(intent);
                                                    } catch (Exception f) {
                                                        f.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).setNegativeButton(R.string.wf_basic_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
                    } else {
                        if (dockClient != null) {
                            dockClient.setDockDataListener(new BleManager.DockDataListener() {
                                @Override
                                public void onData(byte[] data) {
                                    if (!isFinishing()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (data != null && data.length > 0) {
                                                    if (data.length == 6) {
                                                        byte[] dockHead = Arrays.copyOf(data, 3);
                                                        if (CameraMessage.matches(data, CameraMessage.DOCK_CONNECTED)) {
                                                            stopLoading();
                                                            if (dockClient != null) {
                                                                Analytics.getInstance().trackResourceEvent(R.string.ga_gw_category_connect, R.string.ga_gw_action_connect_dock,
                                                                        dockClient.getName());
                                                            }
                                                            if (deviceIcon != null) {
                                                                updateStatus();
                                                                if (ProductCatalog.isStick(deviceModel)) {
                                                                    deviceIcon.setImageResource(R.drawable.allproj_magicwand_device_connect);
                                                                } else if (ProductCatalog.isFiebot(deviceModel)) {
                                                                    deviceIcon.setImageResource(R.drawable.allproj_device_dock_connect);
                                                                } else if (ProductCatalog.isGimbalD1(deviceModel)) {
                                                                    deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_biaxial_connect);
                                                                } else if (ProductCatalog.isGimbal(deviceModel)) {
                                                                    deviceIcon.setImageResource(R.drawable.allproj_device_gimbal_connect);
                                                                } else {
                                                                    deviceIcon.setImageResource(R.drawable.allproj_device_genie_connect);
                                                                }
                                                            }
                                                            handler.removeCallbacks(dockPollTask);
                                                            handler.removeCallbacks(refreshTask);
                                                            if (dockClient.connected && !dockReady) {
                                                                dockReady = true;
                                                                deviceScanner.stop();
                                                                // The dock's connect message can arrive several times in a row
                                                                watcher.addListener(connectionListener);
                                                            }
                                                        } else if (Arrays.equals(dockHead, CameraMessage.DOCK_DISCONNECTED)) {
                                                            stopLoading();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            dockClient.setConnectionListener(new BleManager.ConnectionListener() {
                                @Override
                                public void onStateChanged(int state) {
                                    if (!isFinishing()) {
                                        handler.removeCallbacks(dockPollTask);
                                        handler.removeCallbacks(refreshTask);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                deviceScanner.start();
                                                if (dockClient != null && !dockClient.connected) {
                                                    if (dockDevice != null) {
                                                        deviceScanner.removeDevice(dockDevice);
                                                        dockDevice = null;
                                                    }
                                                    refreshView();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        if (remoteClient != null) {
                            remoteClient.setRemoteDataListener(new BleManager.RemoteDataListener() {
                                @Override
                                public void onData(final byte[] data) {
                                    if (!isFinishing()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (data != null && data.length > 0) {
                                                    if (data.length == 6) {
                                                        if (CameraMessage.matches(data, CameraMessage.REMOTE_CONNECTED)) {
                                                            stopLoading();
                                                            if (remoteClient != null) {
                                                                Analytics.getInstance().trackResourceEvent(R.string.ga_gw_category_connect, R.string.ga_gw_action_connect_dock,
                                                                        remoteClient.getName());
                                                            }
                                                            if (remoteIcon != null) {
                                                                remoteIcon.setImageResource(R.drawable.allproj_device_remote_connect);
                                                            }
                                                            if (dockClient.connected && !dockReady) {
                                                                dockReady = true;
                                                                deviceScanner.stop();
                                                                watcher.addListener(connectionListener);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            remoteClient.setConnectionListener(new BleManager.ConnectionListener() {
                                @Override
                                public void onStateChanged(int newState) {
                                    if (!isFinishing()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                deviceScanner.start();
                                                if (remoteClient != null && !remoteClient.connected) {
                                                    if (remoteDevice != null) {
                                                        deviceScanner.removeDevice(remoteDevice);
                                                        remoteDevice = null;
                                                    }
                                                    refreshView();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        startScan(false);
                    }
                }

                @Override
                public void onDenied() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Connect.this);
                    builder.setTitle(R.string.wf_perm_location_title);
                    builder.setMessage(R.string.wf_perm_location_message);
                    builder.setPositiveButton(R.string.wf_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the system would still show a rationale, the request is made
                            // again. Otherwise the flag is cleared and app settings opens, so the
                            // next onResume after returning asks again.
                            if (PermissionHelper.shouldShowRationale(Connect.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                requestLocationPermission();
                            } else {
                                permissionRequested = false;
                                PermissionHelper.openAppSettings(Connect.this);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.wf_basic_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    // The dialog cannot be dismissed by tapping outside it, so the user has to
                    // choose settings or cancel, and cancel closes the screen.
                    builder.setCancelable(false);
                    builder.show();
                }

                @Override
                public void onRationale() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Connect.this);
                    builder.setTitle(R.string.wf_perm_location_title);
                    builder.setMessage(R.string.wf_perm_location_message);
                    builder.setPositiveButton(R.string.wf_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (PermissionHelper.shouldShowRationale(Connect.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                requestLocationPermission();
                            } else {
                                permissionRequested = false;
                                PermissionHelper.openAppSettings(Connect.this);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.wf_basic_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            };
            // An empty grant array, as with an interrupted request, falls through to the rationale
            // or denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result.onGranted();
            } else if (PermissionHelper.shouldShowRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                result.onRationale();
            } else {
                result.onDenied();
            }
        }
    }

    Watcher watcher;
    /**
     * true from a confirmed connect message until connectionListener next runs. While true,
     * further connect messages do not stop the scan or re-add the listener.
     */
    boolean dockReady = false;
    /**
     * On a watcher change it clears dockReady and redraws. Once the countdown is done, it opens
     * the main screen after 100 ms if the model's required links are up, or restarts scanning
     * otherwise. Before the countdown ends it does nothing more, and countdownTask takes over.
     */
    Watcher.Listener connectionListener = new Watcher.Listener() {
        @Override
        public void onChanged() {
            dockReady = false;
            refreshView();
            if (isCountdownDone()) {
                if (isConnectedForModel()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openMainScreen();
                        }
                    }, 100);
                } else {
                    deviceScanner.start();
                }
            }
        }
    };
    private boolean paused = false;

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
        Analytics.getInstance().trackScreen(this, getString(R.string.ga_fiebot_connect));
        // Coming back with either link already up puts the screen into state 1, so the following
        // redraws show connecting rather than waiting.
        if ((dockClient != null && dockClient.connected) || (remoteClient != null && remoteClient.connected)) {
            connectState = 1;
        }
        if (!permissionRequested) {
            requestLocationPermission();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        clearPendingTasks();
    }

    // 清除所有等待連接的行為
    private void clearPendingTasks() {
        // A null token removes every callback and message on this handler, including connect
        // tasks, the 6 s drop, rescans and the countdown chain.
        handler.removeCallbacksAndMessages(null);
    }

    Runnable dockConnectTask = new Runnable() {
        @Override
        public void run() {
            // The attempt runs only for a chosen dock while the client exists and is not
            // connected, and only if the device is compatible with the chosen product.
            if (dockClient != null && !dockClient.connected && dockDevice != null) {
                BluetoothDevice device = dockDevice;
                if (DeviceCompat.isCompatibleDevice(Connect.this, deviceModel, device)) {
                    dockClient.connect(device, "1");
                    dockClient.setName(DockManager.getDeviceName(Connect.this, device));
                    if (deviceIcon != null) {
                        if (ProductCatalog.isStick(deviceModel)) {
                            deviceIcon.setImageResource(R.drawable.allproj_magicwand_anim_device);
                        } else if (ProductCatalog.isFiebot(deviceModel)) {
                            deviceIcon.setImageResource(R.drawable.allproj_anim_dock);
                        } else if (ProductCatalog.isGimbalD1(deviceModel)) {
                            deviceIcon.setImageResource(R.drawable.allproj_anim_gimbal_biaxial);
                        } else if (ProductCatalog.isGimbal(deviceModel)) {
                            deviceIcon.setImageResource(R.drawable.allproj_anim_gimbal);
                        } else {
                            deviceIcon.setImageResource(R.drawable.allproj_anim_genie);
                        }
                        // Toggles the connecting animation: a running one is stopped and an idle
                        // one is started.
                        AnimationDrawable deviceAnimation = (AnimationDrawable) deviceIcon.getDrawable();
                        if (deviceAnimation.isRunning()) {
                            deviceAnimation.stop();
                        } else {
                            deviceAnimation.start();
                        }
                    }
                    // The address is saved both through AddressPrefs and through DockManager with
                    // the client's name. The dock branch of onDevicesFound prefers the
                    // AddressPrefs dock address on the next scan.
                    AddressPrefs.save(Connect.this, "TorroDor", "Select_Dock_Address", device.getAddress());
                    DockManager.saveSelection(Connect.this, dockClient.getName(), device.getAddress());
                    // Any earlier drop or rescan is cancelled first, so only one 6 s check is ever
                    // pending for the newest attempt.
                    handler.removeCallbacks(dockPollTask);
                    handler.removeCallbacks(refreshTask);
                    // 再判斷是否有連上對裝置
                    handler.postDelayed(dockPollTask, 6000);
                }
            }
        }
    };

    /**
     * If it has not been removed by the dock's connect message or a state change, this drops the
     * GATT link 6 seconds after a connect attempt and scans again 3 seconds later.
     */
    Runnable dockPollTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && dockClient != null) {
                // Connection not confirmed yet: close it and scan again
                dockClient.disconnectGatt();
                dockClient.closeGatt();
                // Removing before posting keeps a single rescan pending, 3 s after the drop.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 3000);
            }
        }
    };

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Uses force=false, so after a drop the scan resumes only in state 1 or when there is
            // no waiting panel.
            startScan(false);
        }
    };

    Runnable remoteConnectTask = new Runnable() {
        @Override
        public void run() {
            // Same checks as the dock task, using remote compatibility. Unlike the dock, no 6 s
            // drop check is armed after a remote connect.
            if (remoteClient != null && !remoteClient.connected && remoteDevice != null) {
                BluetoothDevice device = remoteDevice;
                if (DeviceCompat.isRemoteCompatible(Connect.this, deviceModel, device)) {
                    remoteClient.connect(device, "2");
                    remoteClient.setName(DockManager.getDeviceName(Connect.this, device));
                    stopLoading();
                    if (remoteIcon != null) {
                        remoteIcon.setImageResource(R.drawable.allproj_anim_remote);
                        final AnimationDrawable remoteAnimation = (AnimationDrawable) remoteIcon.getDrawable();
                        if (remoteAnimation.isRunning()) {
                            remoteAnimation.stop();
                        } else {
                            remoteAnimation.start();
                        }
                    }
                    // Saves the chosen remote under "Select_Remote_Address" in "TorroDor", the key
                    // onDevicesFound reads first when choosing a remote.
                    AddressPrefs.save(Connect.this, "TorroDor", "Select_Remote_Address", device.getAddress());
                    DockManager.saveSelection(Connect.this, remoteClient.getName(), device.getAddress());
                }
            }
        }
    };
}
