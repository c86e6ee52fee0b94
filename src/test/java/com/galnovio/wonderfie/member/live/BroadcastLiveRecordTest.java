/*
 * Tests BroadcastLiveRecordActivity against a MemberTestBackend whose server also carries
 * LiveBackend's live routes. setUp registers Ann and Bob, signs Ann in on the device and keeps
 * Ann's token for direct API calls. Records are added through live/add and read back through
 * live/records. open() builds the screen and waits until its refresh indicator stops, so each test
 * starts after the first fetch. The tests cover listing order, opening and copying a record, a
 * Facebook broadcast made against a local GraphBackend server, deletion, and a failed fetch.
 */
package com.galnovio.wonderfie.member.live;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.Settings;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.backend.GraphBackend;
import com.galnovio.wonderfie.backend.LiveBackend;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.galnovio.wonderfie.member.api.LiveRecordApi;
import com.galnovio.wonderfiemember.R;
import com.torrodor.live.LiveActionFb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member's live records screen as the dock camera's live menu opens it, against the
 * replacement backend's live records.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastLiveRecordTest {

    private MemberTestBackend backend;
    private String annToken;

    @Before
    public void setUp() throws Exception {
        backend = new MemberTestBackend();
        // The live routes share the server and member store, so tokens from backend.login also
        // work for the live calls.
        LiveBackend.install(backend.server, backend.members);
        backend.register("Ann", "ann@example.com", "secret1");
        backend.register("Bob", "bob@example.com", "pw");
        MemberTestBackend.signInHere("ann@example.com", "secret1");
        annToken = backend.login("ann@example.com", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A record belongs to the member whose token is passed.
     */
    private static void addRecord(String token, String url, String title, int duration, int source) throws Exception {
        new ApiRequest("live/add").put("token", token).put("url", url).put("title", title)
                .put("duration", duration).put("source", source).send();
    }

    private JSONArray serverRecords() throws Exception {
        // A page size of 100 holds every record these tests add, so one request returns them all;
        // the first object of the content carries the "records" array.
        JSONObject page = new ApiRequest("live/records").put("token", annToken).put("pageSize", 100).content().getJSONObject(0);
        return page.getJSONArray("records");
    }

    private BroadcastLiveRecordActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final BroadcastLiveRecordActivity screen = Robolectric.buildActivity(BroadcastLiveRecordActivity.class,
                new Intent(context, BroadcastLiveRecordActivity.class)).setup().get();
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isRefreshing turns false when the first fetch ends, whether it succeeded or
                // failed.
                return !screen.refreshLayout.isRefreshing();
            }
        });
        return screen;
    }

    /** All pages are listed newest first; a row opens its video and copies its link. */
    @Test
    public void listsOpensAndCopies() throws Exception {
        // 25 records for Ann, whose source alternates between 1 and 0 through i % 2; Bob's one
        // record must not show in Ann's list.
        for (int i = 1; i <= 25; i++) {
            addRecord(annToken, "http://live.example/v" + i, "Live " + i, 3725, i % 2);
        }
        addRecord(backend.login("bob@example.com", "pw"), "http://live.example/bob", "Bob's", 10, 0);

        BroadcastLiveRecordActivity screen = open();
        ListView list = screen.recordList;
        // All 25 appear and Bob's does not, with Live 25 at position 0 and Live 1 at position 24.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Live 25", ((LiveRecord) list.getAdapter().getItem(0)).title);
        assertEquals("Live 1", ((LiveRecord) list.getAdapter().getItem(24)).title);

        View row = list.getAdapter().getView(0, null, list);
        // 3725 seconds is shown as 01:02:05, because 3725 = 1 × 3600 + 2 × 60 + 5.
        assertEquals("01:02:05", ((TextView) row.findViewById(R.c.aq)).getText().toString());
        // Clicking R.c.ao in the first row must leave that record's url on the clipboard.
        row.findViewById(R.c.ao).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://live.example/v25", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An item click must start an ACTION_VIEW intent with the record's url as its data.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent viewIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewIntent.getAction());
        assertEquals("http://live.example/v25", viewIntent.getDataString());
    }

    /** Answers of the live calls: counts the successes. */
    private static final class Answer implements LiveActionFb.StartCallback, LiveRecordApi.StartCallback {
        /**
         * Volatile makes each write visible to the test thread that polls it, whatever thread the
         * callback runs on.
         */
        volatile int successes;

        @Override
        public void onSuccess() {
            successes++;
        }

        /**
         * Failures are not counted, so a failed call leaves the count short of the value the test
         * waits for.
         */
        @Override
        public void onFailure() {
        }
    }

    /** A published Facebook live video is kept with the link the Graph API gives for it. */
    @Test
    public void publishedFacebookVideoOpensItsLink() throws Exception {
        GraphBackend graph = GraphBackend.start();
        // The Graph root URL in ConfigStore is set to the local GraphBackend before any live call
        // runs.
        ConfigStore.getInstance().setValue("Live", "GraphRootUrl", graph.getRootUrl());
        graph.addMember("user-token", "m1");
        Settings.setApplicationId("1");
        // Opens an active Facebook session with the same token before LiveActionFb starts.
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("user-token", null, null, null, null), null);
        final LiveActionFb action = new LiveActionFb();
        final Answer answer = new Answer();
        action.startLive(answer);
        // startLive and then publishBroadcast must each succeed, and the first wait makes sure
        // publishing starts only after the start has answered.
        MemberTestBackend.waitFor(() -> answer.successes == 1);
        action.publishBroadcast(answer);
        MemberTestBackend.waitFor(() -> answer.successes == 2);
        // The session is cleared and the Graph server stopped before the screen opens, so the link
        // the screen opens must have been kept with the record.
        Session.setActiveSession(null);
        graph.stop();

        BroadcastLiveRecordActivity screen = open();
        ListView list = screen.recordList;
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        String link = graph.getVideos().get(0).getString("permalink_url");
        assertEquals(link, shadowOf(screen).getNextStartedActivity().getDataString());
        row.findViewById(R.c.ao).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A long press selects a record; delete removes it on the server and from the list. */
    @Test
    public void deletesSelected() throws Exception {
        addRecord(annToken, "http://live.example/a", "A", 60, 0);
        addRecord(annToken, "http://live.example/b", "B", 60, 1);
        final BroadcastLiveRecordActivity screen = open();
        final ListView list = screen.recordList;
        // Records are listed newest first, so B is at 0 and A at 1; the long press selects A, and
        // B is what must remain.
        View row = list.getAdapter().getView(1, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, list.getAdapter().getItemId(1));
        assertEquals(View.VISIBLE, screen.selectBar.getVisibility());

        // Deletion is asynchronous, so the test waits until one row is left, then checks the
        // server as well.
        screen.deleteButton.performClick();
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("B", ((LiveRecord) list.getAdapter().getItem(0)).title);
        JSONArray left = serverRecords();
        assertEquals(1, left.length());
        assertEquals("B", left.getJSONObject(0).getString("title"));
    }

    /** A backend that fails keeps the list empty, shows the empty text and says so. */
    @Test
    public void failedFetchShowsEmpty() throws Exception {
        // With the backend stopped before the screen opens, the fetch fails; the list stays empty,
        // the R.c.aF view is visible and a toast with some text has appeared.
        backend.stop();
        BroadcastLiveRecordActivity screen = open();
        assertEquals(0, screen.recordList.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.c.aF).getVisibility());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }
}
