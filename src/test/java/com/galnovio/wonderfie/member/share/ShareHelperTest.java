package com.galnovio.wonderfie.member.share;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.backend.MemberBackend;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.gui.BookActivity;
import com.galnovio.wonderfie.book.gui.BookExploreDetailActivity;
import com.galnovio.wonderfie.book.gui.BookListMainActivity;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.member.api.MemberApi;
import com.galnovio.wonderfie.task.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import static com.galnovio.wonderfie.book.BookTestSupport.settle;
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
        Bundle form = new Bundle();
        form.putString("email", "ann@example.com");
        form.putString("passwd", "pw");
        assertTrue(new MemberApi(null).execute(MemberApi.LOGIN, new RequestParams(form)).isSuccess());
        nbr = books.addBook(annId, "Summer", 3, true);
    }

    @After
    public void tearDown() {
        books.stop();
    }

    private BookActivity openFromGrid() throws Exception {
        BookListMainActivity list = Robolectric.buildActivity(BookListMainActivity.class).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.F);
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
            }
        });
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final BookExploreDetailActivity detail = Robolectric.buildActivity(BookExploreDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.book_detail_read).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        final BookActivity reader = Robolectric.buildActivity(BookActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.findViewById(R.id.h).getVisibility() == View.VISIBLE;
            }
        });
        return reader;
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
