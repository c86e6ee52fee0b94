/*
 * Handles the answer to a prompt to turn Bluetooth on. A positive answer enables the adapter and
 * then posts two independent delayed tasks on Main's mainHandler: a toast after 1500 ms and a BLE
 * device scan after 3500 ms. The later scan gives the adapter time to start, since enable() is
 * asynchronous.
 */
package com.torrodor.stick;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.torrodor.ui.R;

/**
 * Confirmation handler for enabling bluetooth.
 */
final class Main$15 implements DialogInterface.OnClickListener {
    final Main main;

    Main$15(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // BluetoothManager needs API 18, so older devices and other buttons do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE && Build.VERSION.SDK_INT >= 18) {
            BluetoothManager manager = (BluetoothManager)
                this.main.getSystemService(Context.BLUETOOTH_SERVICE);
            // The boolean returned by enable() is ignored, so the toast and the scan are posted
            // even when the request is refused.
            manager.getAdapter().enable();
            this.main.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Main$15.this.main, Main$15.this.main.getString(R.string.bluetoothStart),
                            Toast.LENGTH_LONG).show();
                }
            }, 1500L);
            this.main.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Main$15.this.main.startBleDeviceScan();
                }
            }, 3500L);
        }
    }
}
