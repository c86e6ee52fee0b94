/*
 * Filters repeated clicks using static state that all callers share.
 */
package galnotra.velronor.com.gimbal_lib.viewUtils;

public final class ClickThrottle
{
    private static int lastId;
    private static long lastTime;
    private static long intervalMs = 100L;

    static
    {
        lastId = -1;
        lastTime = 0L;
    }

    // True when the same id is clicked again within the interval
    public static boolean isRepeatClick(int id)
    {
        long interval = intervalMs;
        long now = System.currentTimeMillis();
        long elapsed = now - lastTime;
        // The lastTime > 0 check skips the very first call. For example, id 5 at t=1000 and again
        // at t=1050 gives 50 < 100, so it is a repeat and lastTime stays 1000.
        if ((lastId == id) && (lastTime > 0L) && (elapsed < interval))
        {
            return true;
        }
        lastTime = now;
        lastId = id;
        return false;
    }
}
