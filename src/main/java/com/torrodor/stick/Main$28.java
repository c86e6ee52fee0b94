/*
 * Runs Main.access$5400, first calling Main.access$2700 only when no self-timer is set
 * (timerSeconds is 0).
 */
package com.torrodor.stick;

final class Main$28 implements Runnable {
    final Main main;

    Main$28(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        if (this.main.timerSeconds == 0) {
            Main.access$2700(this.main);
        }
        Main.access$5400(this.main);
    }
}
