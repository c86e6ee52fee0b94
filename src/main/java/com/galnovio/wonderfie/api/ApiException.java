package com.galnovio.wonderfie.api;

/**
 * A call to the backend that did not succeed: no answer, or an answer whose RetCode is not 1.
 */
public class ApiException extends Exception {

    private final int retCode;

    public ApiException(int retCode, String message) {
        super(message);
        // -1 for no answer or an unreadable one, minus the HTTP status for a non-200 reply,
        // otherwise the server's RetCode.
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }
}
