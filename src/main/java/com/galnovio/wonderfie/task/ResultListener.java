package com.galnovio.wonderfie.task;

/**
 * Receives a task's result; for an asynchronous task on the main thread.
 */
public interface ResultListener {

    /**
     * The result carries either an error with its message or the produced data.
     */
    void onResult(TaskResult result);
}
