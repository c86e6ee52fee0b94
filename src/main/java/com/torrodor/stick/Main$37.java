/*
 * Calls Main.access$5700 when run; it holds no state beyond the Main reference.
 */
package com.torrodor.stick;

final class Main$37 implements Runnable {
    final Main main;

    Main$37(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        Main.access$5700(this.main);
    }
}
