package com.galnovio.wonderfie.book.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.photo.gui.PhotoSelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagPageEditTest {

    private static String photo(String name) throws Exception {
        File file = new File(WFApp.getInstance().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static BookPageSelectActivity openEditor(BookActivity reader) throws Exception {
        reader.findViewById(R.id.bC).performClick();
        PopupWindow popup = shadowOf(reader.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        String name = reader.getString(R.string.wf_book_shelf_edit_page);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                list.performItemClick(null, i, 0);
            }
        }
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookPageSelectActivity.class.getName(), intent.getComponent().getClassName());
        BookPageSelectActivity activity = Robolectric.buildActivity(BookPageSelectActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void editedTextAndReplacedPhotoAreSavedIntoTheBookAndShownAgain() throws Exception {
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo("a.jpg"));
        photos.add(photo("b.jpg"));
        Intent make = new Intent();
        make.putStringArrayListExtra("selectedPaths", photos);
        FreeCombMagMainActivity maker = Robolectric.buildActivity(FreeCombMagMainActivity.class, make).setup().get();
        maker.findViewById(R.id.mag_create).performClick();
        Intent open = shadowOf(maker).getNextStartedActivity();
        int seq = open.getIntExtra("album_seq", -1);
        BookActivity reader = Robolectric.buildActivity(BookActivity.class, open).setup().get();
        settle();

        BookPageSelectActivity pages = openEditor(reader);
        MagDetailEditFragment editor = pages.editor;
        assertTrue(editor.isLoaded());

        // Tap the cover's text twice: the text editor opens with it; its answer goes on the page.
        ViewGroup texts = (ViewGroup) editor.getView().findViewById(R.id.text_container);
        TextView title = (TextView) texts.getChildAt(0);
        assertEquals("MY STORY", title.getText().toString());
        title.performClick();
        title.performClick();
        Intent edit = shadowOf(pages).getNextStartedActivity();
        BookTextEditActivity textEditor = Robolectric.buildActivity(BookTextEditActivity.class, edit).setup().get();
        ((EditText) textEditor.findViewById(R.id.book_text_input)).setText("Our summer");
        textEditor.findViewById(R.id.book_text_done).performClick();
        shadowOf(pages).receiveResult(edit, Activity.RESULT_OK, shadowOf(textEditor).getResultIntent());
        assertEquals("Our summer", title.getText().toString());

        // The photo slot's picker answers with another photo.
        String replaced = photo("c.jpg");
        ((ViewGroup) editor.getView().findViewById(R.id.pic_slots)).getChildAt(0).performClick();
        Intent pick = shadowOf(pages).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(pages).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filepath", replaced));
        settle();

        pages.findViewById(R.id.page_edit_save).performClick();
        assertTrue(pages.isFinishing());
        Intent answer = shadowOf(pages).getResultIntent();
        MyBook book = new BookQuery().getBook(seq);
        JSONObject cover = new JSONObject(book.getConfig()).getJSONObject("items").getJSONObject("0");
        assertEquals(replaced, cover.getJSONArray("images").getJSONObject(0).getString("filepath"));
        assertEquals("Our summer", cover.getJSONArray("deftexts").getJSONObject(0).getString("text"));
        assertEquals(answer.getStringExtra("filepath"), book.getImages().getString(0));
        assertTrue(new File(book.getImages().getString(0)).isFile());
        shadowOf(reader).receiveResult(new Intent(reader, BookPageSelectActivity.class), Activity.RESULT_OK, answer);

        // Opened again, the page shows the saved text and photo.
        BookPageSelectActivity again = openEditor(reader);
        ViewGroup textsAgain = (ViewGroup) again.editor.getView().findViewById(R.id.text_container);
        assertEquals("Our summer", ((TextView) textsAgain.getChildAt(0)).getText().toString());
        ViewGroup slot = (ViewGroup) again.editor.getView().findViewById(R.id.pic_container).findViewWithTag(0);
        assertEquals(replaced, slot.getChildAt(0).getTag());
    }
}
