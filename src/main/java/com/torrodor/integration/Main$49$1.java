/*
 * Sends the stop and interrupt-panorama strings to access$5300, with -1 where the other callers
 * pass an icon resource.
 */
package com.torrodor.integration;

import com.torrodor.ui.R;

final class Main$49$1 implements Runnable {
    final Main$49 outer;

    Main$49$1(Main$49 outer) {
        this.outer = outer;
    }

    public final void run() {
        Main.access$5300(this.outer.main, this.outer.main.getString(R.string.Stop), this.outer.main.getString(R.string.Interrupt_Panorama), -1);
    }
}
