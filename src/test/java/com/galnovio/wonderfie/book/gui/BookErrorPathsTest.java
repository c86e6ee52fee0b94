/*
 * Checks two failure paths. The first is the likes screen reached while the backend is down: the
 * refresh must end and a toast must show the network error string. The second is a delete run
 * through MyBookLoader that needs a login while no member is signed in within the test: it must
 * report an error and leave the locally stored book in place. Each test starts and stops its own
 * backend.
 */
package com.galnovio.wonderfie.book.gui;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.book.task.MyBookLoader;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.ResultListener;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfie.view.CustomGridRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import static com.galnovio.wonderfie.book.BookTestSupport.settle;
import static com.galnovio.wonderfie.book.BookTestSupport.signIn;
import static com.galnovio.wonderfie.book.BookTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookErrorPathsTest {

    @Test
    public void anUnreachableBackendEndsTheRefreshWithTheNetworkError() throws Exception {
        // A member is signed in and the backend is then stopped before the screen opens, so the
        // screen's first request fails on the network.
        BookBackend backend = startBackend();
        signIn("u1");
        backend.stop();
        BookLikeListActivity likes = Robolectric.buildActivity(BookLikeListActivity.class).setup().get();
        final CustomGridRefreshLayout refresh = (CustomGridRefreshLayout) likes.findViewById(R.id.grid_refresh_layout);
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any toast, then checks below that its text is the network error
                // string.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(likes.getString(R.string.wf_basic_network_error), ShadowToast.getTextOfLatestToast());
        // The refresh indicator must be off again after the failure, not left spinning.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void deletingNeedsASignedInMemberAndKeepsTheBookOtherwise() throws Exception {
        BookBackend backend = startBackend();
        try {
            MyBook book = new MyBook();
            book.setTitle("Kept");
            // The book exists only in the local database. insert gives it the seq used below to
            // read it back.
            new BookQuery().insert(book);
            RequestParams params = new RequestParams(Collections.singletonList(book));
            // Marks the delete as needing a member; no member is signed in within this test.
            params.setNeedLogin(true);
            final TaskResult[] out = new TaskResult[1];
            new MyBookLoader(Robolectric.buildActivity(BookListMainActivity.class).setup().get())
                    .execute(MyBookLoader.DELETE, params, new ResultListener() {
                        @Override
                        public void onResult(TaskResult result) {
                            // The listener stores the result in a one-element array so the
                            // anonymous class can hand it out. out[0] is read right after execute
                            // returns, so this relies on the listener having been called before
                            // then.
                            out[0] = result;
                        }
                    });
            assertTrue(out[0].isError());
            // The error result must leave the row in place: the book is still found by its seq.
            assertNotNull(new BookQuery().getBook(book.getSeq()));
        } finally {
            backend.stop();
        }
    }
}
