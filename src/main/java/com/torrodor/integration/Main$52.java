/*
 * Passes the clicked view to access$4900 only when the mode fixed at construction is 270. Every
 * other mode ignores clicks.
 */
package com.torrodor.integration;

import android.view.View;

final class Main$52 implements View.OnClickListener {
    final Main main;
    final int mode;

    Main$52(Main main, int mode) {
        this.main = main;
        this.mode = mode;
    }

    public final void onClick(View view) {
        if(this.mode == 270) {
            Main.access$4900(this.main, view);
        }

    }
}
