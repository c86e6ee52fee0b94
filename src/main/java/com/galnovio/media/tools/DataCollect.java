package com.galnovio.media.tools;

/**
 * Counts encoded frames during a recording: the total and the fewest seen in any whole second.
 */
public final class DataCollect {

    private int total;
    private int currentSecondCount;
    private long currentSecond;
    /**
     * -1 means that no whole second has been closed yet.
     */
    private int min = -1;
    private boolean running;
    private boolean partialSecond;

    public synchronized void startCalculate() {
        total = 0;
        currentSecondCount = 0;
        currentSecond = System.currentTimeMillis() / 1000L;
        min = -1;
        // The second in which counting starts is partial, so its count never becomes the minimum.
        partialSecond = true;
        running = true;
    }

    public synchronized void add() {
        if (!running) {
            return;
        }
        long second = System.currentTimeMillis() / 1000L;
        // Example: counting starts at 100.4 s. A frame at 101.2 s opens second 101 without closing
        // 100. A frame at 102.1 s closes 101 with its count. A next frame at 104.x also sets the
        // minimum to 0 for the empty 103.
        if (second != currentSecond) {
            // the second in which counting started is not a whole second
            if (!partialSecond) {
                closeSecond();
            }
            partialSecond = false;
            // seconds with no frame at all count as 0
            if (second - currentSecond > 1) {
                min = 0;
            }
            currentSecond = second;
            currentSecondCount = 0;
        }
        currentSecondCount++;
        total++;
    }

    private void closeSecond() {
        if (min == -1 || currentSecondCount < min) {
            min = currentSecondCount;
        }
    }

    public synchronized void stopCalculate() {
        // The second still running at stop is never closed, so it is left out of the minimum.
        running = false;
    }

    /**
     * @return all frames counted
     */
    public synchronized int getFps() {
        return total;
    }

    /**
     * @return the frames of the slowest whole second, or 0 before one second has passed
     */
    public synchronized int getMin() {
        return min == -1 ? 0 : min;
    }
}
