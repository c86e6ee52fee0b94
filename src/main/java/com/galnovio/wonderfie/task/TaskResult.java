/*
 * Holds a task's outcome: either an error flag with its message, or data given to the constructor.
 * isSuccess is only the negation of the flag, so a fresh result counts as a success with null
 * data.
 */
package com.galnovio.wonderfie.task;

/**
 * What a task hands back: an error flag with its message, or the data it produced.
 */
public class TaskResult {

    private boolean error;
    private String message;
    private Object data;

    public TaskResult() {
    }

    public TaskResult(Object data) {
        this.data = data;
    }

    /**
     * Leaves data null; the message may also be null, and isError still reports true.
     */
    public static TaskResult failure(String message) {
        TaskResult result = new TaskResult();
        result.setError(true);
        result.setMessage(message);
        return result;
    }

    public boolean isError() {
        return error;
    }

    public boolean isSuccess() {
        return !error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
