package com.galnovio.wonderfie.member.api;

/**
 * The member server's records of past live broadcasts.
 */
public final class LiveRecordApi {
    private LiveRecordApi() {
    }

    /** Answer to storing a finished broadcast as a record. */
    public interface StartCallback {
        void onSuccess();

        void onFailure();
    }
}
