package com.galnovio.wonderfie.task;

/**
 * Request parameters under the name some callers use.
 */
public class TaskParams extends RequestParams {

    public TaskParams() {
    }

    /**
     * Adds nothing: it behaves exactly as RequestParams with this data.
     */
    public TaskParams(Object data) {
        super(data);
    }
}
