package com.galnovio.wonderfie.member.share;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.backend.MemberBackend;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.gui.BookActivity;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.member.MemberTestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
        com.galnovio.wonderfie.book.db.BookDatabase.reset();
        books = BookBackend.start();
        MemberBackend.install(books.getServer(), books);
        String annId = new ApiRequest("member/register").put("name", "Ann").put("email", "ann@example.com")
                .put("passwd", "pw").content().getJSONObject(0).getString("userId");
        MemberTestBackend.signInHere("ann@example.com", "pw");
        nbr = books.addBook(annId, "Summer", 3, true);
    }

    @After
    public void tearDown() {
        books.stop();
    }

    @Test
    public void memberSharesTheirBookToWhatsApp() throws Exception {
        Intent whatsApp = new Intent(Intent.ACTION_SEND).setPackage("com.whatsapp").setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(WFApp.getInstance().getPackageManager()).addResolveInfoForIntent(whatsApp, info);

        BookActivity reader = openFromGrid();
        MyBook book = new BookQuery().findByNumber(nbr);
        book.setUploaded(true);
        new BookQuery().save(book);

        reader.findViewById(R.id.bD).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView targets = (ListView) dialog.findViewById(R.id.lv_share);
        int whatsAppRow = -1;
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            if ("whatsapp".equals(((Map<?, ?>) targets.getAdapter().getItem(i)).get("type"))) {
                whatsAppRow = i;
            }
        }
        targets.performItemClick(null, whatsAppRow, 0);

        Intent sent = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Ann made the book Summer  "));
        // BookActivity hands the book's share code to ShareHelper as the link
        assertTrue(text, text.endsWith(book.getShareCode()));
    }
}
