package com.galnovio.wonderfie.member.sns.share;

/**
 * Hears the result of a share screen.
 */
public interface ShareResultHandler {

    /**
     * Gets the request and result codes of the finished share screen.
     */
    void onActivityResult(int requestCode, int resultCode);
}
