package android.support.v4.os;

import android.os.AsyncTask;

/**
 * Stand-in for the support library's AsyncTaskCompat (newer than the support-v4 19.1.0 served by
 * Maven Central): runs the task on the parallel thread pool.
 */
public final class AsyncTaskCompat {

    private AsyncTaskCompat() {
    }

    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        // A null task throws NullPointerException here; the library's throws
        // IllegalArgumentException.
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
