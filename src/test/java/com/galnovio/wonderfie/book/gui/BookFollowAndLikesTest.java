/*
 * Covers the follow tab and the two liked-book lists. setUp gives Anna and Ben one public book
 * each, makes u1 follow only Anna, and signs in u1. One test checks that the follow tab lists only
 * the followed member's book. The other sends likes crosswise through the API. It then checks that
 * the signed-in member's likes screen and local like records show only Ben's book, and that Anna's
 * likes screen shows only her own book.
 */
package com.galnovio.wonderfie.book.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.book.data.LikeQuery;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.member.object.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galnovio.wonderfie.book.BookTestSupport.count;
import static com.galnovio.wonderfie.book.BookTestSupport.settle;
import static com.galnovio.wonderfie.book.BookTestSupport.signIn;
import static com.galnovio.wonderfie.book.BookTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookFollowAndLikesTest {

    private BookBackend backend;
    /**
     * Album numbers returned by the backend, compared against the grid items' album numbers.
     */
    private String annaBook;
    private String benBook;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        annaBook = backend.addBook("u2", "Anna's", 2, true);
        benBook = backend.addBook("u3", "Ben's", 2, true);
        // u1 follows u2 only, so the follow tab must list Anna's book and not Ben's.
        backend.follow("u1", "u2");
        signIn("u1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void followTabShowsTheFollowedMembersBooks() throws Exception {
        BookListMainActivity books = Robolectric.buildActivity(BookListMainActivity.class).setup().get();
        books.findViewById(R.id.book_tab_follow).performClick();
        // Runs the tab's fragment swap before the grid is looked up.
        books.getSupportFragmentManager().executePendingTransactions();
        GridView grid = (GridView) books.findViewById(R.id.F);
        settle(count(grid, 1));
        assertEquals(annaBook, ((Book) grid.getAdapter().getItem(0)).getAlbumNbr());
    }

    @Test
    public void likedBooksOfTheMemberAndOfAnother() throws Exception {
        // Crosswise likes: u1 likes Ben's book and u2 likes Anna's. Each list therefore holds
        // exactly one book, and a different one.
        new ApiRequest("book/like").put("userId", "u1").put("albumNbr", benBook).put("like", 1).send();
        new ApiRequest("book/like").put("userId", "u2").put("albumNbr", annaBook).put("like", 1).send();

        BookListMainActivity books = Robolectric.buildActivity(BookListMainActivity.class).setup().get();
        books.findViewById(R.id.book_tab_likes).performClick();
        // The likes tab opens a separate activity rather than swapping a fragment, so the started
        // intent is built here.
        Intent intent = org.robolectric.Shadows.shadowOf(books).getNextStartedActivity();
        BookLikeListActivity likes = Robolectric.buildActivity(BookLikeListActivity.class, intent).setup().get();
        GridView grid = (GridView) likes.findViewById(R.id.book_grid);
        settle(count(grid, 1));
        assertEquals(benBook, ((Book) grid.getAdapter().getItem(0)).getAlbumNbr());
        // The local like records hold only the signed-in member's likes. Anna's book, liked by u2,
        // is not marked.
        assertTrue(new LikeQuery().isLiked(benBook));
        assertFalse(new LikeQuery().isLiked(annaBook));

        Bundle extras = new Bundle();
        // Anna's likes screen takes her as a Parcelable "user" extra and lists the one book she
        // liked.
        extras.putParcelable("user", new User("u2", "Anna"));
        UserBookLikeListActivity other = Robolectric.buildActivity(UserBookLikeListActivity.class,
                new Intent().putExtras(extras)).setup().get();
        GridView otherGrid = (GridView) other.findViewById(R.id.user_book_grid);
        settle(count(otherGrid, 1));
        assertEquals(annaBook, ((Book) otherGrid.getAdapter().getItem(0)).getAlbumNbr());
    }
}
