/*
 * Covers browsing the public book grid. The home button leads to the grid. Paging appends the next
 * page when the last cell is selected. A reload starts again from the first page, and like counts
 * come from the backend. The other cases are a category chosen from the explore row and a member's
 * own album. setUp fills the backend with thirteen public books by two authors and one private
 * book, and each test builds its activities on top of that data.
 */
package com.galnovio.wonderfie.book.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.gui.HomeActivity;
import com.galnovio.wonderfie.member.object.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.galnovio.wonderfie.book.BookTestSupport.count;
import static com.galnovio.wonderfie.book.BookTestSupport.settle;
import static com.galnovio.wonderfie.book.BookTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookBrowseTest {

    private BookBackend backend;
    /**
     * Album numbers returned by addBook in insertion order: index 0 is "Book 1", index 12 is "Book
     * 13".
     */
    private final List<String> nbrs = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        // Even i goes to u2 (Anna) and odd i to u3 (Ben). That gives Anna 6 public books (2, 4, …,
        // 12) and Ben 7.
        for (int i = 1; i <= 13; i++) {
            nbrs.add(backend.addBook(i % 2 == 0 ? "u2" : "u3", "Book " + i, 2, true));
        }
        // Anna's private book must never appear: the public grid tops out at 13 and her album at
        // 6.
        backend.addBook("u2", "Private", 2, false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Reads the title of the Book model held at that adapter position.
     */
    private static String title(GridView grid, int position) {
        return ((Book) grid.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void homeOpensThePublicGridWhichPagesRefreshesAndCounts() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_books).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        BookListMainActivity books = Robolectric.buildActivity(BookListMainActivity.class, intent).setup().get();
        final GridView grid = (GridView) books.findViewById(R.id.F);
        // The first page holds 12 of the 13 public books, newest first, so "Book 13" is at
        // position 0.
        settle(count(grid, 12));
        assertEquals("Book 13", title(grid, 0));

        // Load more at the grid's end appends the last public book.
        BookGridFragment fragment = (BookGridFragment) books.getSupportFragmentManager().findFragmentById(R.id.book_list_content);
        // Selecting position 11, the last loaded cell, triggers the next page, which brings in the
        // single remaining book.
        grid.setSelection(11);
        settle(count(grid, 13));
        assertEquals("Book 1", title(grid, 12));

        // A pull reloads from the first page (no doubles), and counters come from the backend.
        backend.addBook("u3", "Book 14", 2, true);
        // Sends a like straight to the backend for nbrs.get(12), "Book 13". After "Book 14" is
        // added, the reload puts "Book 14" at position 0 and "Book 13" at position 1.
        new ApiRequest("book/like").put("userId", "u1").put("albumNbr", nbrs.get(12)).put("like", 1).send();
        grid.setSelection(0);
        fragment.loadBooks(true, true);
        // The count drops from 13 back to 12: the reload replaced the list with the first page
        // rather than appending to it.
        settle(count(grid, 12));
        assertEquals("Book 14", title(grid, 0));
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Book) grid.getAdapter().getItem(1)).getCounter().getLikeCount() == 1;
            }
        });
    }

    @Test
    public void exploreCategoryAndAMembersBooks() throws Exception {
        // Category "Picks" holds "Book 1" and "Book 3" (nbrs indexes 0 and 2). The grid lists
        // "Book 3" first.
        backend.addCategory("E1", "Picks", Arrays.asList(nbrs.get(0), nbrs.get(2)));
        BookListMainActivity books = Robolectric.buildActivity(BookListMainActivity.class).setup().get();
        final LinearLayout categories = (LinearLayout) books.findViewById(R.id.book_categories);
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One category was added, so exactly one button is expected in the row.
                return categories.getChildCount() == 1;
            }
        });
        assertEquals("Picks", ((Button) categories.getChildAt(0)).getText().toString());
        categories.getChildAt(0).performClick();
        // Runs the fragment swap made by the category click now, so that the lookup of R.id.F
        // finds the category's grid.
        books.getSupportFragmentManager().executePendingTransactions();
        final GridView grid = (GridView) books.findViewById(R.id.F);
        settle(count(grid, 2));
        assertEquals("Book 3", title(grid, 0));

        Bundle extras = new Bundle();
        // The member is passed as a Parcelable "user" extra. Anna has 6 public books plus 1
        // private one, so a count of exactly 6 also shows that the private book is left out.
        extras.putParcelable("user", new User("u2", "Anna"));
        UserAlbumActivity album = Robolectric.buildActivity(UserAlbumActivity.class, new Intent().putExtras(extras)).setup().get();
        GridView userGrid = (GridView) album.findViewById(R.id.book_list_grid);
        settle(count(userGrid, 6));
        for (int i = 0; i < 6; i++) {
            assertEquals("Anna", ((Book) userGrid.getAdapter().getItem(i)).getAuthor());
        }
    }
}
