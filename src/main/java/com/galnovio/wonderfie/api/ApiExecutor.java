package com.galnovio.wonderfie.api;

import com.galnovio.wonderfie.task.TaskResult;

import org.json.JSONObject;

/**
 * Sends an ApiRequest on the calling thread; the envelope's text is kept on the request
 * (getResponse).
 */
public final class ApiExecutor {

    private ApiExecutor() {
    }

    /** @return the envelope as data, or an error result with the failure's message */
    public static TaskResult execute(ApiRequest request) {
        try {
            JSONObject envelope = request.send();
            // Stored only on success; a failure leaves the previous response in place.
            request.setResponse(envelope.toString());
            return new TaskResult(envelope);
        } catch (ApiException e) {
            // Only the message is passed on, not the RetCode.
            return TaskResult.failure(e.getMessage());
        }
    }
}
