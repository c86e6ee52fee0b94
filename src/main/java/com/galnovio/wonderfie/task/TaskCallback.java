package com.galnovio.wonderfie.task;

/**
 * A result listener whose callers name the delivery onFinished, or hear it as onSuccess/onFailure.
 */
public abstract class TaskCallback implements ResultListener {

    public void onFinished(TaskResult result) {
        // Only a failure's message is passed on, and a success's data is dropped. Override
        // onFinished to read the data.
        if (result.isError()) {
            onFailure(result.getMessage());
        } else {
            onSuccess();
        }
    }

    public void onSuccess() {
    }

    public void onFailure(String message) {
    }

    /**
     * Final so every delivery goes through onFinished.
     */
    @Override
    public final void onResult(TaskResult result) {
        onFinished(result);
    }
}
