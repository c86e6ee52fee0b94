/*
 * Turns on Bluetooth through the system adapter when the dialog's positive button is pressed, then
 * schedules two follow-ups on the work handler.
 */
package com.torrodor.integration;

import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.widget.Toast;

import com.torrodor.ui.R;

/**
 * Handles the enable Bluetooth dialog; only the positive button acts.
 */
final class Main$56 implements DialogInterface.OnClickListener {
    final Main main;

    Main$56(Main main) {
        this.main = main;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            ((BluetoothManager)this.main.getSystemService("bluetooth")).getAdapter().enable();
            // Both delays count from the click: the toast appears at 1.5 s and access$24500 runs
            // at 3.5 s. The device panel's refresh callback also calls access$24500.
            this.main.workHandler.postDelayed(new Runnable() {
                public final void run() {
                    Toast.makeText(Main$56.this.main, Main$56.this.main.getString(R.string.bluetoothStart), Toast.LENGTH_LONG).show();
                }
            }, 1500L);
            this.main.workHandler.postDelayed(new Runnable() {
                public final void run() {
                    Main.access$24500(Main$56.this.main);
                }
            }, 3500L);
        }

    }
}
