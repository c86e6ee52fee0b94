/*
 * Follows the free-combination magazine flow from start to finish, and also runs the page builder
 * directly. addPhoto puts JPEGs into the media store with chosen capture times. The empty shelf's
 * add cell leads to the magazine templates, then to the photo picker, then to the magazine editor.
 * The test checks that pages can be added and removed through the editor's drawer list, and that
 * creating the magazine stores the book, its page files, its template config and a shelf cover
 * before the reader opens it. The second test builds a magazine with MagazinePageBuilder in which
 * a page has an empty slot, and checks its stored layers and later pages.
 */
package com.galnovio.wonderfie.book.gui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.book.db.BookDatabase;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.FillInPicture;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.book.task.MagazinePageBuilder;
import com.galnovio.wonderfie.photo.adapter.GridAdapter;
import com.galnovio.wonderfie.source.mag.MagDetailDao;
import com.galnovio.wonderfie.source.mag.MagDetailItem;
import com.galnovio.wonderfie.source.mag.MagazineTemplateActivity;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.galnovio.wonderfie.book.BookTestSupport.count;
import static com.galnovio.wonderfie.book.BookTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeCombMagTest {

    /**
     * Inserts a media row with a name, type and capture time, writes a 120×90 JPEG through the
     * resolver and reads back the file path from the DATA column. That path is what the picker
     * returns.
     */
    private static String addPhoto(String name, long dateTaken) throws Exception {
        ContentResolver resolver = WFApp.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = resolver.openOutputStream(uri);
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        String path = row.getString(0);
        row.close();
        return path;
    }

    /**
     * Unlike settle, this drains the main looper without moving its clock and accepts any count of
     * at least the given number. It returns the adapter so its cells can be built directly.
     */
    private static GridAdapter waitForGrid(GridView grid, int cells) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            GridAdapter adapter = (GridAdapter) grid.getAdapter();
            if (adapter != null && adapter.getCount() >= cells) {
                return adapter;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("grid never filled");
    }

    private static Bitmap cover(GridView shelf, int position) {
        // Reads the bitmap shown in the cover image of the child at that position, or null if
        // nothing is drawn yet.
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) shelf.getChildAt(position).findViewById(R.id.my_book_cover)).getDrawable();
        return shown == null ? null : shown.getBitmap();
    }

    @Test
    public void threePhotosMakeACoverAndAPageStoredOnTheShelfAndOpenedInTheReader() throws Exception {
        // The photos are taken 3 s, 2 s and 1 s after a fixed base time, so a.jpg is the newest.
        // The expected selection order a, b, c is newest first.
        long day = 1700000000000L;
        List<String> photos = new ArrayList<String>();
        photos.add(addPhoto("a.jpg", day + 3000));
        photos.add(addPhoto("b.jpg", day + 2000));
        photos.add(addPhoto("c.jpg", day + 1000));

        // The empty shelf shows its add cell, which opens the magazine templates; a template opens
        // the picker.
        BookDatabase.reset();
        BookListMainActivity books = Robolectric.buildActivity(BookListMainActivity.class).setup().get();
        books.findViewById(R.id.book_tab_shelf).performClick();
        books.getSupportFragmentManager().executePendingTransactions();
        GridView shelf = (GridView) books.findViewById(R.id.I);
        settle(count(shelf, 1));
        shelf.performItemClick(null, 0, 0);
        Intent cell = shadowOf(books).getNextStartedActivity();
        assertEquals(MagazineTemplateActivity.class.getName(), cell.getComponent().getClassName());
        MagazineTemplateActivity templates = Robolectric.buildActivity(MagazineTemplateActivity.class, cell).setup().get();
        ((ListView) templates.findViewById(R.id.magazine_list)).performItemClick(null, 0, 0);
        FreeCombMagSelectImageActivity picker = Robolectric.buildActivity(FreeCombMagSelectImageActivity.class,
                shadowOf(templates).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
        // getView builds cells without layout. Positions 4, 5 and 6 are photos a, b and c.
        GridAdapter adapter = waitForGrid(grid, 4);

        // One photo is not enough; the newest day's photos follow the header row.
        adapter.getView(4, null, grid).performClick();
        picker.findViewById(R.id.confirm_button).performClick();
        // Confirming with only one photo selected starts nothing.
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
        adapter.getView(5, null, grid).performClick();
        adapter.getView(6, null, grid).performClick();
        // Each pick adds its path and a thumbnail, so both reach 3.
        assertEquals(3, picker.selectedPaths.size());
        assertEquals(3, picker.thumbnailContainer.getChildCount());
        picker.findViewById(R.id.confirm_button).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(photos, next.getStringArrayListExtra("selectedPaths"));

        // Cover template: one slot; the page template takes the other two.
        FreeCombMagMainActivity main = Robolectric.buildActivity(FreeCombMagMainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // Three photos give two final pages: a cover with one slot and a page with two slots. Each
        // page is written to a file.
        ArrayList<String> pages = new ArrayList<String>(main.mainContent.getData().getStringArrayList("imageFinalPaths"));
        assertEquals(2, pages.size());
        for (String page : pages) {
            assertTrue(new File(page).isFile());
        }

        // A random template page is added after the current one, then dropped again in the list.
        main.findViewById(R.id.mag_page_add).performClick();
        // The new page is inserted after the current page 0, so it sits at index 1 out of 3.
        assertEquals(3, main.mainContent.getData().getStringArrayList("imageFinalPaths").size());
        String added = main.mainContent.getData().getStringArrayList("imageFinalPaths").get(1);
        // The drawer's listener hands the pages to the list as it opens and back as it closes.
        android.view.View drawer = main.findViewById(R.id.mag_left_menu);
        // The editor's drawer listener is built against main and driven by hand, because the
        // drawer is not opened by a gesture here.
        FreeCombMagMainActivity$5 drawerListener = new FreeCombMagMainActivity$5(main);
        drawerListener.onDrawerOpened(drawer);
        ListView list = (ListView) ((android.view.ViewGroup) main.leftMenu.getView()).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        // A long click on position 1 removes the added page. Closing the drawer then hands back
        // the two original pages.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        drawerListener.onDrawerClosed(drawer);
        assertEquals(pages, main.mainContent.getData().getStringArrayList("imageFinalPaths"));
        main.findViewById(R.id.mag_create).performClick();
        // Creating the magazine deletes the file of the removed page.
        assertFalse(new File(added).exists());

        Intent open = shadowOf(main).getNextStartedActivity();
        // -1 is returned if the intent carries no seq; getBook then has no stored book to find.
        int seq = open.getIntExtra("album_seq", -1);
        MyBook book = new BookQuery().getBook(seq);
        assertEquals(pages.size(), book.getImages().length());
        assertEquals(pages.get(1), book.getImages().getString(1));
        JSONObject items = new JSONObject(book.getConfig()).getJSONObject("items");
        // Page "0" uses template 101 and holds the newest photo in its first slot. Page "1" uses
        // template 102.
        assertEquals(101, items.getJSONObject("0").getInt("tempSeq"));
        assertEquals(photos.get(0), items.getJSONObject("0").getJSONArray("images").getJSONObject(0).getString("filepath"));
        assertEquals(102, items.getJSONObject("1").getInt("tempSeq"));
        // Creating the magazine also finishes the template screen left open below it.
        assertTrue(templates.isFinishing());
        // The shelf now holds the new book at position 0 and the add cell at 1.
        settle(count(shelf, 2));
        assertEquals(seq, ((MyBook) shelf.getAdapter().getItem(0)).getSeq());
        // Once the magazine's cover shows, the add cell (its view reused) still shows its placeholder.
        final Bitmap placeholder = BitmapFactory.decodeResource(books.getResources(), R.drawable.book_cover_placeholder);
        // Waits until the new book's cover has loaded and differs from the placeholder bitmap.
        settle(() -> cover(shelf, 0) != null && !cover(shelf, 0).sameAs(placeholder));
        assertTrue(cover(shelf, 1).sameAs(placeholder));

        BookActivity reader = Robolectric.buildActivity(BookActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // The reader stays open, so it found and loaded the stored magazine by its seq.
        assertFalse(reader.isFinishing());
    }

    @Test
    public void aPageLeftWithAnEmptySlotIsStoredWithItsLayersAndThePagesAfterIt() throws Exception {
        MagDetailDao dao = new MagDetailDao();
        // 102 (two slots), 103 (one slot and an article layer)
        List<MagDetailItem> templates = dao.getPageItems(1);
        FillInPicture empty = new FillInPicture(1);
        // The empty fill takes template 103's layers and gets no photo. One photo, d.jpg, is given
        // for the two pages, placed 103 then 102.
        empty.setLayers(templates.get(1).getLayers());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("images", Arrays.asList(addPhoto("d.jpg", 1700000000000L)));
        map.put("name", "Gaps");
        map.put("tag_seq", -1);
        map.put("isSharePublic", false);
        map.put("fillInList", new ArrayList<FillInPicture>(Arrays.asList(empty, new FillInPicture(2))));
        map.put("details", new ArrayList<MagDetailItem>(Arrays.asList(templates.get(1), templates.get(0))));
        map.put("magTemp", dao.getMagazines().get(0));
        // The builder runs synchronously here and returns the new book's seq as its result data.
        TaskResult result = new MagazinePageBuilder(null).execute(20141192, new RequestParams(map));

        MyBook book = new BookQuery().getBook((Integer) result.getData());
        // Page "0", left with an empty slot, still stores 2 layers. The page after it is stored
        // with template 102.
        assertEquals(2, new JSONObject(book.getLayers()).getJSONArray("0").length());
        assertEquals(102, new JSONObject(book.getConfig()).getJSONObject("items").getJSONObject("1").getInt("tempSeq"));
    }
}
