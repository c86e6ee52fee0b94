/*
 * Drives the magazine page editor end to end under Robolectric with native graphics. Helpers build
 * a magazine from generated photos, open it in the reader and reach the page editor through the
 * reader's popup menu; taps are sent through the window. The tests check how a photo lies in its
 * slot and follows its face, and how answers from the portrait, background, text and photo-picking
 * screens land on the page. They also check what the saved page image and the book's stored JSON
 * hold, that a text widget survives parcelling, and that an unknown template reports an error.
 * Background work is awaited by idling the main looper between short sleeps.
 */
package com.galnovio.wonderfie.book.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.book.BookTestSupport;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.gui.ChangeBackgroundActiviy;
import com.galnovio.wonderfie.gui.EditActivity;
import com.galnovio.wonderfie.photo.gui.PhotoSelectActivity;
import com.galnovio.wonderfie.view.TouchImageView;
import com.galnovio.wonderfie.view.bookview.BookView;
import com.galnovio.wonderfie.view.curl.CurlView;
import com.galnovio.wonderfie.view.multiview.PinchTextWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagPageEditTest {

    private static String photo(String name) throws Exception {
        // A plain red 160x120 picture, written as PNG whatever extension the name has; later pixel
        // counts look for this red.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return save(name, bitmap);
    }

    private static String save(String name, Bitmap bitmap) throws Exception {
        // Files go to the app's files directory, and the returned path is what the editor screens
        // receive.
        File file = new File(WFApp.getInstance().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** A drawn face (the face cascade finds it) right of the middle of a 220x165 photo. */
    private static String facePhoto(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(220, 165, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(235, 220, 200));
        // Scaling by 0.55 and then moving the origin to (250, 150) puts the face's centre at
        // (137.5, 82.5) in the bitmap, right of the 110-pixel middle. It also shrinks the 120x156
        // head oval to about 66x86 pixels.
        c.scale(0.55f, 0.55f, 0, 0);
        c.translate(250, 150);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.rgb(230, 180, 150));
        c.drawOval(-60, -78, 60, 78, p);
        p.setColor(Color.rgb(40, 30, 30));
        // The upper half of an ellipse forms the hair. The lines, ovals and circles after it are
        // brows, eye whites, pupils, nose and mouth.
        c.drawArc(-65, -93, 65, -33, 180, 180, true, p);
        p.setStrokeWidth(5);
        c.drawLine(-38, -28, -12, -30, p);
        c.drawLine(12, -30, 38, -28, p);
        p.setColor(Color.rgb(250, 250, 250));
        c.drawOval(-36, -18, -12, -6, p);
        c.drawOval(12, -18, 36, -6, p);
        p.setColor(Color.rgb(20, 20, 20));
        c.drawCircle(-24, -12, 5, p);
        c.drawCircle(24, -12, 5, p);
        p.setColor(Color.rgb(190, 140, 110));
        p.setStrokeWidth(3);
        c.drawLine(0, -5, -6, 18, p);
        c.drawLine(-6, 18, 6, 20, p);
        p.setColor(Color.rgb(170, 80, 80));
        c.drawOval(-20, 31, 20, 45, p);
        return save(name, b);
    }

    private static void settle() throws Exception {
        // Twenty rounds of about 20 ms each. Every round lets messages posted by background work
        // run on the main looper, and the sleep gives those threads time to post.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Makes a magazine of the photos (the first on the cover) and opens it in the reader. */
    private static ActivityController<BookActivity> makeAndRead(String... photos) throws Exception {
        // The photos reach the maker under "selectedPaths". The create button then starts the
        // reader, whose intent is taken from the maker's started activities.
        Intent make = new Intent().putStringArrayListExtra("selectedPaths", new ArrayList<String>(Arrays.asList(photos)));
        FreeCombMagMainActivity maker = Robolectric.buildActivity(FreeCombMagMainActivity.class, make).setup().get();
        maker.findViewById(R.id.mag_create).performClick();
        ActivityController<BookActivity> reader = Robolectric.buildActivity(BookActivity.class,
                shadowOf(maker).getNextStartedActivity()).setup();
        settle();
        return reader;
    }

    private static BookPageSelectActivity openEditor(BookActivity reader) throws Exception {
        // The reader's button opens a popup list of maps. The entry whose "name" equals the
        // edit-page string is clicked, and it must start BookPageSelectActivity.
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

    private static TouchImageView picture(BookPageSelectActivity pages) {
        // The picture is the first child of the slot view tagged 0 inside pic_container.
        return (TouchImageView) ((ViewGroup) pages.editor.getView().findViewById(R.id.pic_container).findViewWithTag(0)).getChildAt(0);
    }

    /** A finger's tap at (x, y) of the view, given to its window at the view's place on the screen. */
    private static void tap(View view, float x, float y) {
        int[] at = new int[2];
        // The point is shifted from view to screen coordinates, because the events go to the root
        // view and are routed down by hit testing, as a real touch is.
        view.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        // Half a second of looper time lets callbacks posted with a delay after the tap run before
        // the caller checks the outcome.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** A tap on the picture opens its menu (replace, portrait, filter, new background, add text). */
    private static void chooseFromPictureMenu(BookPageSelectActivity pages, int position) {
        tap(picture(pages), 20, 20);
        ((ListView) shadowOf(pages.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, position, position);
    }

    /** Where the photo lies in its view: it must cover the whole view. */
    private static RectF fills(TouchImageView picture) {
        // The drawable's own bounds, mapped through the image matrix, give its place in view
        // coordinates; any edge inside the view would leave an uncovered strip.
        RectF shown = new RectF(0, 0, picture.getDrawable().getIntrinsicWidth(), picture.getDrawable().getIntrinsicHeight());
        picture.getImageMatrix().mapRect(shown);
        assertTrue(shown.toString(), shown.left <= 0 && shown.top <= 0 && shown.right >= picture.getWidth() && shown.bottom >= picture.getHeight());
        return shown;
    }

    /** The screen the menu opened (request 14101) saves its picture; its answer goes to the editor. */
    private static String handBack(BookPageSelectActivity pages, Class<? extends Activity> screen, int save) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(pages).getNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        assertEquals(14101, asked.requestCode);
        final Activity editor = Robolectric.buildActivity(screen, asked.intent).setup().get();
        final ImageView image = (ImageView) editor.findViewById(R.id.edit_image);
        // Waits until the screen's picture has loaded; a screen without that view is not waited
        // on.
        BookTestSupport.settle(() -> image == null || image.getDrawable() != null);
        shadowOf(editor).clickMenuItem(save);
        BookTestSupport.settle(editor::isFinishing);
        // The saved result goes to the page editor under the same intent, as onActivityResult
        // would receive it.
        shadowOf(pages).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        return shadowOf(editor).getResultIntent().getStringExtra("filepath");
    }

    @Test
    public void portraitAndNewBackgroundPlaceTheirPictureAndAPhotoFillsItsSlotOnTheFace() throws Exception {
        ActivityController<BookActivity> reader = makeAndRead(facePhoto("face.png"), photo("b.jpg"));
        MyBook book = new BookQuery().getBook(reader.getIntent().getIntExtra("album_seq", -1));
        JSONObject image = new JSONObject(book.getConfig()).getJSONObject("items").getJSONObject("0")
                .getJSONArray("images").getJSONObject(0);
        // The photo's stored face rectangle, split at commas; the first and third numbers are
        // averaged below as its left and right.
        String[] face = image.getString("facerect").split(",");
        BookPageSelectActivity pages = openEditor(reader.get());

        // The photo fills its slot, its face in the slot's middle across.
        TouchImageView picture = picture(pages);
        RectF shown = fills(picture);
        // The face centre as a fraction of the photo's width. A face from 100 to 175 in a base
        // width of 220 gives 0.625. With the photo shown from -50 to 350, that lands at -50 + 250
        // = 200, the middle of a 400-wide view.
        float faceX = (Integer.parseInt(face[0]) + Integer.parseInt(face[2])) / 2f / image.getInt("facebasewidth");
        assertEquals(picture.getWidth() / 2f, shown.left + faceX * shown.width(), 1f);

        // Item 1 opens the portrait screen. Its saved file becomes the picture's tag, and the
        // picture must still cover the slot.
        chooseFromPictureMenu(pages, 1);
        String portrait = handBack(pages, EditActivity.class, R.id.menu_save);
        assertEquals(portrait, picture.getTag());
        fills(picture);
        // Item 3 opens the new-background screen, which is saved through its R.id.a menu item.
        chooseFromPictureMenu(pages, 3);
        String background = handBack(pages, ChangeBackgroundActiviy.class, R.id.a);
        assertEquals(background, picture.getTag());
        fills(picture);
    }

    /** Pixels in the band (fractions of the height) that pass the test. */
    private static int count(Bitmap page, float from, float to, IntPredicate test) {
        int n = 0;
        // Rows run from the floor of from times height up to, but not including, to times height.
        // On a 1000-row page, 0.04 to 0.16 counts rows 40 to 159 across the full width.
        for (int y = (int) (from * page.getHeight()); y < to * page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                n += test.test(page.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * The thresholds are loose enough for anti-aliased edges and compression: near-white on all
     * channels, or strong red with little green and blue.
     */
    private static final IntPredicate WHITE = c -> Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
    private static final IntPredicate RED = c -> Color.red(c) > 150 && Color.green(c) < 90 && Color.blue(c) < 90;

    @Test
    public void theTitleAndAnAddedTextShowInTheSavedPageWithoutPanelsAndInTheReaderAtOnce() throws Exception {
        ActivityController<BookActivity> reader = makeAndRead(photo("a.jpg"), photo("b.jpg"));
        BookPageSelectActivity pages = openEditor(reader.get());
        MagDetailEditFragment editor = pages.editor;

        // Add a text; the font list answers its first tap.
        chooseFromPictureMenu(pages, 4);
        Intent add = shadowOf(pages).getNextStartedActivity();
        // The text screen's answer is faked, with the text under "result", instead of building
        // that screen.
        shadowOf(pages).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("result", "HELLO THERE"));
        settle();
        ((ViewGroup) editor.textFontList.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("serif", ((PinchTextWidget) editor.multiTouchView.getCurrentWidget()).getFontName());
        editor.getView().findViewById(R.id.edit_done).performClick();

        // A tap on the margin left of the photo lets the text go; a tap on the text selects it again.
        PinchTextWidget added = (PinchTextWidget) editor.multiTouchView.getCurrentWidget();
        // A sixty-fourth of the width in and a quarter of the height down falls in the margin
        // beside the photo, where no widget lies.
        tap(editor.multiTouchView, editor.multiTouchView.getWidth() / 64f, editor.multiTouchView.getHeight() / 4f);
        assertNull(editor.multiTouchView.getCurrentWidget());
        tap(editor.multiTouchView, added.getBounds().centerX(), added.getBounds().centerY());
        assertEquals(added, editor.multiTouchView.getCurrentWidget());

        // With the text selected, a tap on the photo opens its menu. The filter strip is open over
        // the page (above the photo) when the page is saved.
        chooseFromPictureMenu(pages, 2);
        // The filter strip is left open here, so the save must keep it out of the page image.
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.picker_layout).getVisibility());
        // Lets work the strip posted with a delay run before saving.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        pages.findViewById(R.id.page_edit_save).performClick();
        Intent answer = shadowOf(pages).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(answer.getStringExtra("filepath"));
        // Above the photo: the white title on the blue cover, none of the red photo's filter strip.
        assertTrue(count(saved, 0.04f, 0.16f, WHITE) > 50);
        // Any red in the top 18 percent would mean the red photo's filter strip was drawn into the
        // page.
        assertEquals(0, count(saved, 0f, 0.18f, RED));
        // The added text lies in the middle of the page, over the red photo.
        assertTrue(count(saved, 0.4f, 0.6f, WHITE) > 50);

        // Back in the reader the page shows the saved image (not the loading placeholder).
        reader.pause().stop();
        // The reader is stopped before the answer arrives and restarted after it, as happens when
        // the editor covers it.
        shadowOf(reader.get()).receiveResult(new Intent(reader.get(), BookPageSelectActivity.class), Activity.RESULT_OK, answer);
        reader.restart().start().resume();
        final CurlView curl = ((BookView) reader.get().findViewById(R.id.h)).getCurlView();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(curl.getWidth(), curl.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws the curl view again and again until its page bitmap shows both the white text and
        // plenty of red photo, which a loading placeholder would not.
        BookTestSupport.settle(() -> {
            curl.draw(canvas);
            Bitmap shown = curl.getPage().getBitmap();
            return count(shown, 0.4f, 0.6f, WHITE) > 50 && count(shown, 0.4f, 0.6f, RED) > 1000;
        });
    }

    @Test
    public void aParcelledTextWidgetComesBackWithItsTextFontAndColour() {
        PinchTextWidget widget = new PinchTextWidget("HELLO");
        widget.setFontName("serif");
        widget.setTextColor(Color.RED);
        Parcel parcel = Parcel.obtain();
        // writeParcelable stores the class name before the widget's data, so readParcelable can
        // find CREATOR through the given class loader.
        parcel.writeParcelable(widget, 0);
        parcel.setDataPosition(0);
        PinchTextWidget back = (PinchTextWidget) parcel.readParcelable(PinchTextWidget.class.getClassLoader());
        assertEquals("HELLO", back.getText());
        assertEquals("serif", back.getFontName());
        assertEquals(Color.RED, back.getTextColor());
        // Equal widths show the bitmap was drawn again from the parcelled text, font and size.
        assertEquals(widget.getBitmap().getWidth(), back.getBitmap().getWidth());
    }

    @Test
    public void editedTextAndReplacedPhotoAreSavedIntoTheBookAndShownAgain() throws Exception {
        ActivityController<BookActivity> controller = makeAndRead(photo("a.jpg"), photo("b.jpg"));
        int seq = controller.getIntent().getIntExtra("album_seq", -1);
        BookActivity reader = controller.get();

        BookPageSelectActivity pages = openEditor(reader);
        MagDetailEditFragment editor = pages.editor;
        assertTrue(editor.isLoaded());

        // Tap the cover's text twice: the text editor opens with it; its answer goes on the page.
        ViewGroup texts = (ViewGroup) editor.getView().findViewById(R.id.text_container);
        TextView title = (TextView) texts.getChildAt(0);
        assertEquals("MY STORY", title.getText().toString());
        // Two taps on the title open the text editor. The intent it starts is then run as a real
        // BookTextEditActivity.
        tap(title, title.getWidth() / 2f, title.getHeight() / 2f);
        tap(title, title.getWidth() / 2f, title.getHeight() / 2f);
        Intent edit = shadowOf(pages).getNextStartedActivity();
        BookTextEditActivity textEditor = Robolectric.buildActivity(BookTextEditActivity.class, edit).setup().get();
        ((EditText) textEditor.findViewById(R.id.book_text_input)).setText("Our summer");
        textEditor.findViewById(R.id.book_text_done).performClick();
        shadowOf(pages).receiveResult(edit, Activity.RESULT_OK, shadowOf(textEditor).getResultIntent());
        assertEquals("Our summer", title.getText().toString());

        // The photo slot's picker answers with another photo; the face found in it stays with it.
        String replaced = facePhoto("c.png");
        ((ViewGroup) editor.getView().findViewById(R.id.pic_slots)).getChildAt(0).performClick();
        // Clicking the first slot must start the photo picker, whose answer is faked with the new
        // path under "filepath".
        Intent pick = shadowOf(pages).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(pages).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filepath", replaced));
        // Face detection on the new photo runs in the background; waiting for its face rectangle
        // makes sure the save stores it.
        BookTestSupport.settle(() -> picture(pages).getFaceRect() != null);

        pages.findViewById(R.id.page_edit_save).performClick();
        assertTrue(pages.isFinishing());
        Intent answer = shadowOf(pages).getResultIntent();
        MyBook book = new BookQuery().getBook(seq);
        // Item "0" of the stored config is the cover. Its first image must be the new photo with a
        // face rectangle, and its first default text must be the edited title.
        JSONObject cover = new JSONObject(book.getConfig()).getJSONObject("items").getJSONObject("0");
        assertEquals(replaced, cover.getJSONArray("images").getJSONObject(0).getString("filepath"));
        assertTrue(cover.getJSONArray("images").getJSONObject(0).has("facerect"));
        assertEquals("Our summer", cover.getJSONArray("deftexts").getJSONObject(0).getString("text"));
        // The book's first page image is the saved file, which must exist on disk.
        assertEquals(answer.getStringExtra("filepath"), book.getImages().getString(0));
        assertTrue(new File(book.getImages().getString(0)).isFile());
        // Gives the answer to the reader, as the editor's return would, before the page is opened
        // again.
        shadowOf(reader).receiveResult(new Intent(reader, BookPageSelectActivity.class), Activity.RESULT_OK, answer);

        // Opened again, the page shows the saved text and photo.
        BookPageSelectActivity again = openEditor(reader);
        ViewGroup textsAgain = (ViewGroup) again.editor.getView().findViewById(R.id.text_container);
        assertEquals("Our summer", ((TextView) textsAgain.getChildAt(0)).getText().toString());
        ViewGroup slot = (ViewGroup) again.editor.getView().findViewById(R.id.pic_container).findViewWithTag(0);
        // The slot's picture is tagged with its file path.
        assertEquals(replaced, slot.getChildAt(0).getTag());

        // Saved again without a change, the page keeps its title and its light photo on the blue cover.
        again.findViewById(R.id.page_edit_save).performClick();
        Bitmap page = BitmapFactory.decodeFile(shadowOf(again).getResultIntent().getStringExtra("filepath"));
        assertTrue(count(page, 0.04f, 0.16f, WHITE) > 50);
        // More than 10000 strongly red pixels in the middle band show the light photo is still
        // drawn after a save with no changes.
        assertTrue(count(page, 0.2f, 0.9f, c -> Color.red(c) > 200) > 10000);
    }

    @Test
    public void aPageWhoseTemplateIsNotShippedShowsTheTemplateError() throws Exception {
        // A book whose only page names template 999, which no shipped template matches.
        int seq = new BookQuery().addBook("Old", null, Arrays.asList(photo("a.jpg")),
                "{\"magTempSeq\":1,\"items\":{\"0\":{\"tempSeq\":999}}}", "{}", 1, 0, false);
        BookPageSelectActivity pages = Robolectric.buildActivity(BookPageSelectActivity.class,
                new Intent().putExtra("bookId", seq)).setup().get();
        // Building the editor is enough to show the error; the latest dialog must carry the
        // template-error message.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pages.getString(R.string.wf_book_shelf_edit_temp_error), shadowOf(error).getMessage().toString());
    }
}
