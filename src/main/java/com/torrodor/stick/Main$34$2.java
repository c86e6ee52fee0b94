package com.torrodor.stick;

/**
 * Repeats the held remote key every 50 ms until it is released.
 */
final class Main$34$2 extends Thread {
    /**
     * Stopped by clearing downHeld (event 810); only written there and in Main$34, and it is not
     * volatile.
     */
    final Main$34 parent;

    Main$34$2(Main$34 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        while (this.parent.downHeld) {
            Main.access$9800(this.parent.main, false);
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
