package com.galnovio.wonderfie.task;

/**
 * A result listener whose callers name the delivery onFinished.
 */
public abstract class TaskCallback implements ResultListener {

    public abstract void onFinished(TaskResult result);

    @Override
    public final void onResult(TaskResult result) {
        onFinished(result);
    }
}
