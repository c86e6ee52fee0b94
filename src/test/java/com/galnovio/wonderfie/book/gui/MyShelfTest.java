/*
 * Exercises the book shelf screens against a test backend. Before each test it stores one
 * unpublished and one published book locally and adds both to a new tag. The first and third tests
 * open the shelf through its tab, long-press the first grid cell and press delete. The second test
 * places a MyBookFragment bound to the tag into the content area and drives its selection and save
 * methods directly. Each check after asynchronous work first passes a condition to settle.
 */
package com.galnovio.wonderfie.book.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.GridView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.db.BookTagQuery;
import com.galnovio.wonderfie.book.object.MyBook;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.galnovio.wonderfie.book.BookTestSupport.count;
import static com.galnovio.wonderfie.book.BookTestSupport.settle;
import static com.galnovio.wonderfie.book.BookTestSupport.signIn;
import static com.galnovio.wonderfie.book.BookTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyShelfTest {

    /**
     * Assigned in setUp before every test and stopped in tearDown, so no backend outlives its
     * test.
     */
    private BookBackend backend;
    private MyBook local;
    private MyBook published;
    private int tag;

    /**
     * Inserts a book row marked as downloaded, with an empty image array; the uploaded flag
     * follows whether a number is given, so store("Local", null) gives a book with uploaded false
     * and no backend entry.
     */
    private static MyBook store(String title, String number) {
        MyBook book = new MyBook();
        book.setTitle(title);
        book.setNumber(number);
        book.setUploaded(number != null);
        book.setDownloaded(true);
        book.setImages(new JSONArray());
        new BookQuery().insert(book);
        return book;
    }

    @Before
    public void setUp() throws Exception {
        // Started before the books are stored because backend.addBook below needs it running.
        backend = startBackend();
        signIn("u1");
        local = store("Local", null);
        // The published book's number is whatever backend.addBook returns, so the local row and
        // the backend entry share it; the deletion test later checks that number with hasBook.
        published = store("Published", backend.addBook("u1", "Published", 2, true));
        tag = BookTagQuery.addTag("Trips");
        // The local book takes position 1 and the published book position 2 in the tag, which is
        // why the tag shelf lists the local book first.
        BookTagQuery.addBookToTag(tag, 1, "", local.getSeq());
        BookTagQuery.addBookToTag(tag, 2, "", published.getSeq());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Calls the grid's long-click listener directly with a null view and id 0, as if the cell at
     * that position were pressed.
     */
    private static void longPress(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, 0);
    }

    @Test
    public void deletingPickedBooksRemovesThemHereAndFromTheBackend() throws Exception {
        BookListMainActivity books = Robolectric.buildActivity(BookListMainActivity.class).setup().get();
        books.findViewById(R.id.book_tab_shelf).performClick();
        books.getSupportFragmentManager().executePendingTransactions();
        final GridView grid = (GridView) books.findViewById(R.id.I);
        // The two books and the add cell.
        settle(count(grid, 3));
        // On the full shelf the published book comes first, so the long press on position 0 below
        // picks it and not the local book.
        assertEquals("Published", ((MyBook) grid.getAdapter().getItem(0)).getTitle());

        longPress(grid, 0);
        books.findViewById(R.id.book_shelf_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button of the confirmation dialog starts the deletion; without it
        // nothing is removed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three cells fall to two: the local book and the add cell remain.
        settle(count(grid, 2));
        assertNull(new BookQuery().getBook(published.getSeq()));
        // The deletion must reach the backend as well as the local table.
        assertFalse(backend.hasBook(published.getNumber()));
        assertEquals("Local", ((MyBook) grid.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void aTagShelfListsItsBooksTakesPickedOnesOffAndMarksACompareSelection() throws Exception {
        BookListMainActivity books = Robolectric.buildActivity(BookListMainActivity.class).setup().get();
        // The fragment is built by hand with "tag_seq" in its arguments, so it lists only that
        // tag's books; the grid waits for two cells, one per book added in setUp.
        final MyBookFragment shelf = new MyBookFragment();
        Bundle args = new Bundle();
        args.putInt("tag_seq", tag);
        shelf.setArguments(args);
        books.getSupportFragmentManager().beginTransaction().replace(R.id.book_list_content, shelf).commit();
        books.getSupportFragmentManager().executePendingTransactions();
        final GridView grid = (GridView) books.findViewById(R.id.I);
        settle(count(grid, 2));
        assertEquals("Local", ((MyBook) grid.getAdapter().getItem(0)).getTitle());

        ArrayList<MyBook> chosen = new ArrayList<MyBook>();
        chosen.add(published);
        // Picks only the published book, then waits until the fragment reports one selected book.
        shelf.updateSelectedBooks(chosen);
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shelf.getSelectedBooks().size() == 1;
            }
        });
        assertEquals(published.getSeq(), shelf.getSelectedBooks().get(0).getSeq());

        // After saving, the tag keeps only the local book, yet the published book's row still
        // exists: taking a book off a tag does not delete it, unlike the shelf deletion in the
        // first test.
        shelf.saveBooks(tag, null);
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new BookQuery().getBooks(tag).size() == 1;
            }
        });
        assertEquals(local.getSeq(), new BookQuery().getBooks(tag).get(0).getSeq());
        assertTrue(new BookQuery().getBook(published.getSeq()) != null);
    }

    @Test
    public void theShelfRecreatedWithItsScreenStillDeletesPickedBooks() throws Exception {
        ActivityController<BookListMainActivity> controller = Robolectric.buildActivity(BookListMainActivity.class).setup();
        controller.get().findViewById(R.id.book_tab_shelf).performClick();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // recreate replaces the activity, so the grid and buttons are looked up again on
        // controller.get() afterwards.
        controller.recreate();
        BookListMainActivity books = controller.get();
        GridView grid = (GridView) books.findViewById(R.id.I);
        settle(count(grid, 3));
        longPress(grid, 0);
        books.findViewById(R.id.book_shelf_delete).performClick();
        // Only checks that the confirmation dialog appears, showing the delete button still works
        // on the recreated screen.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
