/*
 * Tests the push path against a message backend on a local server. Class setup starts the server
 * and points Api/BaseUrl at it, and all tests share it until it stops after the last one. Each
 * test waits until the app has registered this install, posts messages on the backend, then starts
 * a fetch. A fetch comes either from a push broadcast or from calling ApnDelegate's
 * CallBack_getMsg directly. The tests check the shown notifications, the tick stored in the "apn"
 * preferences, MsgTrigger's kept messages and the rows of SessionListActivity.
 */
package com.galnovio.wonderfie.apn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.apn.gcm.GcmIntentService;
import com.galnovio.wonderfie.apn.model.ApnMessage;
import com.galnovio.wonderfie.backend.BackendServer;
import com.galnovio.wonderfie.backend.MessageBackend;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.ServerRegistrar;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfiemsg.MsgTrigger;
import com.galnovio.wonderfiemsg.gui.SessionListActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages through the replacement backend, which is up before the app starts (so the start
 * registers with it).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Static so the class-level setup and teardown share one server and backend.
     */
    private static BackendServer server;
    private static MessageBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start();
        backend = MessageBackend.install(server);
        // Requests from the app go to this server only once the base URL points at it.
        ConfigStore.getInstance().setValue("Api", "BaseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Waits for the app's start to register this install; @return its registration id */
    private static String waitForRegistration() throws Exception {
        // Polls up to 200 × 50 ms, ten seconds, and looks at the most recently registered device.
        for (int i = 0; i < 200; i++) {
            List<String> devices = backend.getRegisteredDevices();
            String regId = devices.isEmpty() ? null : devices.get(devices.size() - 1);
            // The backend knowing the id is not enough: it counts only once the app's "apn"
            // preferences also hold true under that id.
            if (regId != null && WFApp.getInstance().getSharedPreferences("apn", Context.MODE_PRIVATE).getBoolean(regId, false)) {
                return regId;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not registered");
    }

    private static NotificationManager notifications() {
        return (NotificationManager) WFApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> waitForNotifications(int count) throws Exception {
        // Waits up to ten seconds for at least count notifications but returns whatever is shown,
        // so the caller's size check reports any shortfall.
        for (int i = 0; i < 200 && shadowOf(notifications()).size() < count; i++) {
            Thread.sleep(50);
        }
        return shadowOf(notifications()).getAllNotifications();
    }

    /** The stored tick of the (not signed-in) member. */
    private static String tick() {
        // An empty string means no tick has been stored yet.
        return WFApp.getInstance().getSharedPreferences("apn", Context.MODE_PRIVATE).getString("apn_tick_null", "");
    }

    @Test
    public void theStartRegistersThisInstallWithTheBackend() throws Exception {
        String regId = waitForRegistration();
        assertEquals(ServerRegistrar.getInstance().getRegistrationId(WFApp.getInstance()), regId);
        // No member is signed in at the start, so the registration is tied to the empty member.
        assertEquals("", backend.getMemberOf(regId));
    }

    @Test
    public void onePushBringsThePostedMessagesAsNotificationsOnce() throws Exception {
        String regId = waitForRegistration();
        // Two messages, the first with HTML markup in its content.
        backend.postMessage(regId, "Main", "Hello", "First <b>news</b>");
        backend.postMessage(regId, "Main", "Hello", "Second news");

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "new");
        WFApp.getInstance().sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(WFApp.getInstance()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The broadcast only records the start; the service runs here by hand with the recorded
        // intent.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);

        // Right after the start command the tick is still empty. The test waits for both
        // notifications before reading the tick.
        assertEquals("", tick());
        List<Notification> shown = waitForNotifications(2);
        assertEquals(2, shown.size());
        String tick = tick();
        assertTrue(tick.length() > 0);

        // a second fetch from the stored tick brings nothing new
        ApnDelegate.getInstance().CallBack_getMsg(null, null);
        assertEquals(2, MsgTrigger.getMessages().size());
        assertEquals(2, shadowOf(notifications()).size());
        assertTrue(Long.parseLong(tick()) >= Long.parseLong(tick));
    }

    @Test
    public void theNotificationOpensTheListOfTheFetchedMessages() throws Exception {
        String regId = waitForRegistration();
        backend.postMessage(regId, "Main", "Hello", "First news");
        backend.postMessage(regId, "Main", "Hello", "Second news");
        ApnDelegate.getInstance().CallBack_getMsg(null, null);

        Notification notification = waitForNotifications(1).get(0);
        // The intent wrapped in the notification's PendingIntent, so the list opens as a tap on
        // the notification would open it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        SessionListActivity activity = Robolectric.buildActivity(SessionListActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: "Second news" was posted last, so it sits at position 0. The row's title
        // is the system notification string, not the posted title "Hello".
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Second news", ((TextView) row.findViewById(R.id.apn_msg_content)).getText().toString());
        assertEquals(WFApp.getInstance().getString(R.string.wf_apn_sys_notification),
                ((TextView) row.findViewById(R.id.apn_msg_title)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("First news", ((TextView) row.findViewById(R.id.apn_msg_content)).getText().toString());

        // a message fetched while the list is open shows at its top
        backend.postMessage(regId, "Main", "Hello", "Third news");
        ApnDelegate.getInstance().CallBack_getMsg(null, null);
        // After the looper idles, the open list already holds three rows, with the newest at the
        // top.
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getCount());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Third news", ((TextView) row.findViewById(R.id.apn_msg_content)).getText().toString());
    }

    @Test
    public void aFailedFetchKeepsTheTickSoTheNextFetchAsksAgain() throws Exception {
        String regId = waitForRegistration();
        backend.postMessage(regId, "Main", "Hello", "Kept news");
        // The extra "gone/" path makes the fetch fail; finally restores the base URL even if the
        // call throws.
        ConfigStore.getInstance().setValue("Api", "BaseUrl", server.getBaseUrl() + "gone/");
        try {
            ApnDelegate.getInstance().CallBack_getMsg(null, null);
        } finally {
            ConfigStore.getInstance().setValue("Api", "BaseUrl", server.getBaseUrl());
        }
        // The failed fetch leaves the tick empty and shows nothing, so the next fetch asks again
        // and brings the kept message.
        assertEquals("", tick());
        assertEquals(0, shadowOf(notifications()).size());

        ApnDelegate.getInstance().CallBack_getMsg(null, null);
        assertEquals(1, waitForNotifications(1).size());
        assertTrue(tick().length() > 0);
    }

    @Test
    public void bookMessagesAreListedWithoutANotification() throws Exception {
        String regId = waitForRegistration();
        // A "wfAlbum" message is kept for the list but shows no notification.
        backend.postMessage(regId, "wfAlbum", "Summer trip", "Anna likes your book");
        ApnDelegate.getInstance().CallBack_getMsg(null, null);
        assertEquals(0, shadowOf(notifications()).size());

        List<ApnMessage> kept = MsgTrigger.getMessages();
        assertEquals(1, kept.size());
        // Built without the notification's intent, the list still shows the kept message. Its
        // title is the book new-message string, and its time is empty.
        SessionListActivity activity = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(WFApp.getInstance().getString(R.string.wf_book_newmsg),
                ((TextView) row.findViewById(R.id.apn_msg_title)).getText().toString());
        assertEquals("Anna likes your book", ((TextView) row.findViewById(R.id.apn_msg_content)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.apn_msg_time)).getText().toString());
    }

    @Test
    public void eachMemberFetchesFromItsOwnTick() throws Exception {
        waitForRegistration();
        backend.postMessage("m2", "Main", "Hello", "For m2");
        // The short sleep gives m2's message an earlier time than anything fetched for m1.
        Thread.sleep(5);
        MemberManager members = MemberManager.getInstance();
        // m1 becomes the signed-in member, so this fetch uses m1's tick and brings only "For m1".
        members.saveLogin(new JSONObject().put("userId", "m1"), MemberManager.TYPE_WONDERFIE);
        backend.postMessage("m1", "Main", "Hello", "For m1");
        ApnDelegate.getInstance().CallBack_getMsg(null, null);
        assertEquals(1, MsgTrigger.getMessages().size());

        // m2's message is older than m1's tick, and still reaches m2
        members.saveLogin(new JSONObject().put("userId", "m2"), MemberManager.TYPE_WONDERFIE);
        ApnDelegate.getInstance().CallBack_getMsg(null, null);
        // After switching to m2, MsgTrigger holds only m2's message, even though it is older than
        // m1's tick.
        List<ApnMessage> kept = MsgTrigger.getMessages();
        assertEquals(1, kept.size());
        assertEquals("For m2", kept.get(0).getContent());
    }
}
