/*
 * Checks that the share dialog's targets lead to intents for the chosen app, with Robolectric's
 * native graphics so that bitmaps are really encoded and decoded. setUp resets the book database
 * and starts a BookBackend. It then installs the member routes on the same server, registers Ann
 * and signs her in, and adds her book "Summer". install makes an app resolvable for shared text,
 * and pick clicks the dialog row whose "type" matches. Each test then reads the intent that the
 * activity started.
 */
package com.galnovio.wonderfie.member.share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.backend.MemberBackend;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.gui.BookActivity;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.galnovio.wonderfie.member.gui.MemberProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static com.galnovio.wonderfie.book.BookTestSupport.openFromGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareHelperTest {

    private BookBackend books;
    private String nbr;

    @Before
    public void setUp() throws Exception {
        // Clears the book database before the new backend and the test's book are set up.
        com.galnovio.wonderfie.book.db.BookDatabase.reset();
        books = BookBackend.start();
        // Member routes share the book server, so the registration and sign-in below go to it.
        MemberBackend.install(books.getServer(), books);
        String annId = new ApiRequest("member/register").put("name", "Ann").put("email", "ann@example.com")
                .put("passwd", "pw").content().getJSONObject(0).getString("userId");
        MemberTestBackend.signInHere("ann@example.com", "pw");
        // The returned book number is kept to find the same book in the local database later.
        nbr = books.addBook(annId, "Summer", 3, true);
    }

    @After
    public void tearDown() {
        books.stop();
    }

    /** Puts an app on the device that takes shared text. */
    private static void install(String packageName, String activityName) {
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(packageName).setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        // The shadow package manager resolves an ACTION_SEND text/plain intent for this package,
        // so the app counts as installed.
        shadowOf(WFApp.getInstance().getPackageManager()).addResolveInfoForIntent(send, info);
    }

    /** Picks the share target of the given type in the share dialog. */
    private static void pick(String type) {
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_share);
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            // Each adapter item is a Map, and a row is clicked when its "type" entry equals the
            // given string; every matching row is clicked.
            if (type.equals(((Map<?, ?>) targets.getAdapter().getItem(i)).get("type"))) {
                targets.performItemClick(null, i, 0);
            }
        }
    }

    @Test
    public void photoSharedToWeiboCarriesTheImage() throws Exception {
        ConfigStore.getInstance().setValue("Login", "sina", "true");
        install("com.sina.weibo", "com.sina.weibo.EditActivity");
        File photo = new File(WFApp.getInstance().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // The photo is 40 by 30, so the shared stream must decode to the same size.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MemberProfileActivity activity = Robolectric.buildActivity(MemberProfileActivity.class).setup().get();
        ShareHelper.createPhotoShare(activity, photo.getPath()).show2();
        pick("sina");

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        // The path of the EXTRA_STREAM Uri is decoded directly as a file.
        Bitmap image = BitmapFactory.decodeFile(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
    }

    @Test
    public void memberSharesTheirBookToWhatsApp() throws Exception {
        install("com.whatsapp", "com.whatsapp.ContactPicker");

        BookActivity reader = openFromGrid();
        MyBook book = new BookQuery().findByNumber(nbr);
        // The book is marked uploaded and saved before the share button is clicked.
        book.setUploaded(true);
        new BookQuery().save(book);

        reader.findViewById(R.id.bD).performClick();
        pick("whatsapp");

        Intent sent = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message, so a failure shows the text that was sent.
        assertTrue(text, text.startsWith("Ann made the book Summer  "));
        // BookActivity hands the book's share code to ShareHelper as the link
        assertTrue(text, text.endsWith(book.getShareCode()));
    }
}
