/*
 * Checks that ApiRequest turns failures into ApiException. An error envelope from the book backend
 * keeps its code and message, and an empty base URL gives code -1.
 */
package com.galnovio.wonderfie.api;

import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.book.BookTestSupport;
import com.galnovio.wonderfie.image.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void envelopeErrorsAndAMissingBackendBecomeApiExceptions() throws Exception {
        BookBackend backend = BookTestSupport.startBackend();
        try {
            // "nobody" is no member the backend knows, so the request is answered with an error
            // envelope.
            new ApiRequest("book/like").put("userId", "nobody").put("albumNbr", "A1").put("like", 1).send();
            fail();
        } catch (ApiException e) {
            assertEquals(0, e.getRetCode());
            assertEquals("no such member", e.getMessage());
        } finally {
            backend.stop();
        }
        // Set after the backend stops, so the request below has no server address at all.
        ConfigStore.getInstance().setValue("Api", "BaseUrl", "");
        try {
            new ApiRequest("book/public_list").content();
            fail();
        } catch (ApiException e) {
            assertEquals(-1, e.getRetCode());
        }
    }
}
