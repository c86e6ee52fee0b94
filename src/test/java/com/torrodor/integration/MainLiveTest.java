/*
 * Robolectric tests of going live on YouTube from the Main screen. setUp shadows two cameras with
 * their sizes and camcorder profiles and grants camera and audio permissions. It also starts a
 * member backend with a signed-in account, starts a loopback YouTube server whose root URL goes
 * into ConfigStore, and adds a matching Google account. The tests build a bound broadcast with
 * setUpBroadcast, open Main with its preview surface created and hand the broadcast back as the
 * set-up screen's parcelled result. They then drive the live controls and poll with waitFor until
 * the servers or the screen reflect the change. tearDown stops Main's work thread before it stops
 * both servers.
 */
package com.torrodor.integration;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.backend.LiveBackend;
import com.galnovio.wonderfie.backend.YouTubeBackend;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.galnovio.wonderfie.member.live.BroadcastLiveRecordActivity;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.torrodor.camera.CameraParams;
import com.torrodor.gui.BroadcastLiveActivity;
import com.torrodor.gui.CreateYtLiveActivity;
import com.torrodor.live.LiveActionYt;
import com.torrodor.ui.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Going live from the dock camera screen with a YouTube broadcast, against the loopback YouTube
 * replacement and the member backend's live records.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainLiveTest {
    /**
     * One address serves as the member login, the YouTube account name and the Google account
     * added to the AccountManager, so all three lookups agree.
     */
    private static final String ACCOUNT = "ann@example.com";

    private MemberTestBackend backend;
    private YouTubeBackend youtube;
    /**
     * Set by open; stays null in a test that never opens the screen, which tearDown checks.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        // Granted up front so the screen can open the camera and record audio without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers camera 0 as back-facing and camera 1 as front-facing (facing equals the id),
        // each with its own sensor orientation.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            // Parameters are written through an opened camera and released again, so that when the
            // screen later opens the same id the shadow returns these lists.
            Camera camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            params.set("picture-size-values", "1920x1080,1280x720,640x360");
            params.set("preview-size-values", "1920x1080,1280x720,640x480");
            params.set("picture-format-values", "jpeg");
            params.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
            params.set("focus-mode-values", "auto,continuous-picture,continuous-video");
            camera.setParameters(params);
            camera.release();
            // Each row is a quality id with its frame width and height, registered per camera so
            // the screen can look up recording sizes.
            for (int[] p : new int[][]{{4, 720, 480}, {5, 1280, 720}, {6, 1920, 1080}}) {
                ShadowCamcorderProfile.addProfile(id, p[0], ShadowCamcorderProfile.createProfile(30, p[0], 2, 2, 4000000, 30, p[1], p[2], 3, 96000, 44100, 1));
            }
        }
        backend = new MemberTestBackend();
        // Hooks the live code up to the test backend's server and member store, so live records
        // land where the tests can query them.
        LiveBackend.install(backend.server, backend.members);
        backend.register("Ann", ACCOUNT, "secret1");
        // Signs in here with the account just registered; the publish step needs a signed-in
        // member.
        MemberTestBackend.signInHere(ACCOUNT, "secret1");
        youtube = YouTubeBackend.start();
        // Points the live code's YouTube root at the loopback server so broadcasts, streams and
        // chat stay local and the tests can read them back.
        ConfigStore.getInstance().setValue("Live", "YouTubeRootUrl", youtube.getRootUrl());
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            // The work thread is quit and joined, for up to 5 s, before the servers stop, so no
            // queued live call hits a server that has gone away.
            main.workHandler.getLooper().quitSafely();
            main.workHandler.getLooper().getThread().join(5000);
        }
        youtube.stop();
        backend.stop();
    }

    /** The broadcast the YouTube set-up screen makes and hands back: inserted, stream inserted, bound. */
    private LiveActionYt setUpBroadcast() throws Exception {
        // Mirrors the steps of the YouTube set-up screen: insert a broadcast, insert an RTMP
        // stream, bind the two, and record the ids on the action.
        LiveActionYt action = new LiveActionYt();
        action.setAccountName(ACCOUNT);
        action.setEventId("Dock live");
        YouTube service = LiveActionYt.buildService(ACCOUNT);
        LiveBroadcast broadcast = new LiveBroadcast().setSnippet(new LiveBroadcastSnippet().setTitle("Dock live"))
                .setStatus(new LiveBroadcastStatus().setPrivacyStatus(LiveActionYt.privacyFromCode(action.getPrivacy())));
        LiveBroadcast inserted = service.liveBroadcasts().insert("snippet,status,contentDetails", broadcast).execute();
        action.setLiveChatId(inserted.getSnippet().getLiveChatId());
        LiveStream stream = service.liveStreams().insert("snippet,cdn", new LiveStream().setSnippet(new LiveStreamSnippet().setTitle("Dock live"))
                .setCdn(new CdnSettings().setIngestionType("rtmp").setResolution("variable").setFrameRate("variable"))).execute();
        // The description carries the stream's ingest URL, built from the ingestion address, a
        // slash and the stream name.
        action.setDescription(stream.getCdn().getIngestionInfo().getIngestionAddress() + "/" + stream.getCdn().getIngestionInfo().getStreamName());
        YouTube.LiveBroadcasts.Bind bind = service.liveBroadcasts().bind(inserted.getId(), "id,contentDetails");
        bind.setStreamId(stream.getId());
        LiveBroadcast bound = bind.execute();
        // The title is the watch URL; the tests recover the broadcast id from it by taking the
        // text after "v=".
        action.setTitle("https://www.youtube.com/watch?v=" + bound.getId());
        action.setBroadcastId(bound.getId());
        // The stream id is taken from the bound broadcast's content details, which confirms the
        // bind went through.
        action.setStreamId(bound.getContentDetails().getBoundStreamId());
        return action;
    }

    /** Opens the dock screen with its camera's preview surface. */
    private void open() {
        // setup() takes the activity through create, start and resume before the surface is faked.
        main = Robolectric.buildActivity(Main.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.torrodor.integration.Main")).setup().get();
        SurfaceHolder holder = main.cameraView.getHolder();
        // The shadow surface holder never fires its callbacks, so surfaceCreated is called on each
        // one by hand; this is what lets the camera view start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(main.cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs whatever the surface callbacks posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** The set-up screen's result as Android hands it over: the intent it builds, parcelled across. */
    private void handBack(Intent setUp, int resultCode, LiveActionYt action) {
        // The result intent is written to a Parcel and read back, so the action reaches Main
        // through its Parcelable code, as it would from another activity. A null action on cancel
        // parcels as an empty extra.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra(LiveActionYt.class.getCanonicalName(), action).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent result = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The request intent goes back to Main with the result so it can be matched to the pending
        // startActivityForResult.
        shadowOf(main).receiveResult(setUp, resultCode, result);
    }

    /** Opens the dock screen; its live control opens the set-up screen, which hands back the broadcast. */
    private void open(LiveActionYt action) {
        open();
        // The live control opens a menu; choosing YouTube starts the set-up screen for a result,
        // which is then answered with the given action.
        main.findViewById(R.c.aO).performClick();
        choose(R.string.gw_live_youtube);
        handBack(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, action);
    }

    /** Taps the live menu's choice with the given label. */
    private void choose(int label) {
        // Matches menu rows by the text of their text1 view against the label's string, clicks the
        // first match and stops there.
        ViewGroup items = main.findViewById(R.id.option_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (main.getString(label).equals(((TextView) items.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no row carries the label, so a missing menu entry fails the test with
        // its text.
        fail("no choice " + main.getString(label));
    }

    /**
     * Polls for up to 15 s. Each round advances the main looper by 100 ms so posted UI work runs,
     * then sleeps 10 ms so the work thread and servers can make progress. The assertion fails the
     * test once the deadline passes.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Start goes live on YouTube, viewers' chat shows in the list, end completes it, publish keeps the record. */
    @Test
    public void goesLiveShowsChatEndsAndPublishes() throws Exception {
        final LiveActionYt action = setUpBroadcast();
        final String broadcastId = action.getTitle().substring(action.getTitle().indexOf("v=") + 2);
        open(action);

        choose(R.string.gw_live_start);
        // Going live runs off the main thread, so the test waits for the connected flag rather
        // than checking right after the click.
        waitFor(() -> main.liveConnected);
        assertEquals(main.getString(R.string.gw_live_connected), ((TextView) main.findViewById(R.id.live_status)).getText().toString());
        assertTrue(main.cameraView.isLive());
        // The broadcast's lifeCycleStatus on the loopback server shows that the start reached
        // YouTube, not just the screen.
        assertEquals("live", youtube.getBroadcast(broadcastId).getJSONObject("status").getString("lifeCycleStatus"));

        // A chat message is posted on the broadcast's own liveChatId, as a viewer would; the
        // screen has to fetch it to show it.
        youtube.postChatMessage(youtube.getBroadcast(broadcastId).getJSONObject("snippet").getString("liveChatId"), "Bob", "Hello dock");
        final ListView messages = main.findViewById(R.id.live_messages);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, so no layout pass is needed to read its name
        // and message.
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.chat_name)).getText().toString());
        assertEquals("Hello dock", ((TextView) row.findViewById(R.id.chat_message)).getText().toString());

        main.findViewById(R.id.live_end).performClick();
        // Ending is only checked on the server side: the broadcast must reach "complete".
        waitFor(() -> "complete".equals(youtube.getBroadcast(broadcastId).getJSONObject("status").getString("lifeCycleStatus")));

        main.findViewById(R.id.live_publish).performClick();
        // A fresh token lets the test read the member's live records over the API after Publish.
        final String token = backend.login(ACCOUNT, "secret1");
        // Publishing is asynchronous, so the test polls until the records list holds exactly one
        // entry.
        waitFor(() -> new ApiRequest("live/records").put("token", token).content().getJSONObject(0).getJSONArray("records").length() == 1);
        JSONArray records = new ApiRequest("live/records").put("token", token).content().getJSONObject(0).getJSONArray("records");
        // The stored record's url is the watch URL the set-up screen put in the title.
        assertEquals(action.getTitle(), records.getJSONObject(0).getString("url"));
        assertEquals(1, records.getJSONObject(0).getInt("source"));
    }

    /** A privacy picked in the live options panel while live is the broadcast's on YouTube and shows in the live info. */
    @Test
    public void privacyChangeWhileLiveReachesYouTube() throws Exception {
        LiveActionYt action = setUpBroadcast();
        final String broadcastId = action.getTitle().substring(action.getTitle().indexOf("v=") + 2);
        open(action);
        choose(R.string.gw_live_start);
        waitFor(() -> main.liveConnected);

        main.findViewById(R.id.live_options).performClick();
        main.findViewById(R.id.live_privacy_private).performClick();
        // The panel closing marks the end of the privacy update; only then are the server and the
        // labels checked.
        waitFor(() -> main.liveOptionsPanel.getVisibility() == View.GONE);
        assertEquals("private", youtube.getBroadcast(broadcastId).getJSONObject("status").getString("privacyStatus"));
        // Changing privacy while live keeps the connected status.
        assertEquals(main.getString(R.string.gw_live_connected), main.liveStatusText.getText().toString());
        assertTrue(main.liveInfoText.getText().toString().startsWith(main.getString(R.string.gw_live_yt_private)));
    }

    /** A broadcast YouTube refuses to take live (here: deleted meanwhile) ends the live state. */
    @Test
    public void refusedStartEndsLive() throws Exception {
        LiveActionYt action = setUpBroadcast();
        String broadcastId = action.getTitle().substring(action.getTitle().indexOf("v=") + 2);
        // The broadcast is deleted on the server before the screen gets it, so YouTube refuses the
        // later start.
        LiveActionYt.buildService(ACCOUNT).liveBroadcasts().delete(broadcastId).execute();
        open(action);

        choose(R.string.gw_live_start);
        // The live state is set as soon as Start is chosen, before any reply, and is cleared once
        // the refusal comes back.
        assertTrue(main.liveActive);
        waitFor(() -> !main.liveActive);
        // The connected flag is never set on the refused path.
        assertFalse(main.liveConnected);
    }

    /**
     * The live mode offers the Facebook and YouTube set-up screens with the camera's sizes; backing
     * out sets nothing up, the broadcast comes back into the screen, and the live menu then opens
     * the records.
     */
    @Test
    public void liveControlOpensSetUpAndTakesItsBroadcast() throws Exception {
        open();
        // Each mode_live click reopens the live menu; the first choice must start the Facebook
        // set-up screen.
        main.findViewById(R.id.mode_live).performClick();
        choose(R.string.wf_login_facebook);
        assertEquals(BroadcastLiveActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        main.findViewById(R.id.mode_live).performClick();
        choose(R.string.gw_live_youtube);
        ShadowActivity.IntentForResult setUp = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateYtLiveActivity.class.getName(), setUp.intent.getComponent().getClassName());
        // The YouTube set-up screen receives the camera's parameters; their source must be the
        // camera the view has open.
        CameraParams params = setUp.intent.getParcelableExtra(CameraParams.class.getCanonicalName());
        assertEquals(main.cameraView.getCameraId(), params.getSource());

        // A cancelled result carries a null action and must leave the screen without one.
        handBack(setUp.intent, Activity.RESULT_CANCELED, null);
        assertNull(main.liveAction);
        LiveActionYt action = setUpBroadcast();
        // The same request intent is answered again, now with a bound broadcast, which the screen
        // must take in.
        handBack(setUp.intent, Activity.RESULT_OK, action);
        assertEquals(action.getTitle(), ((LiveActionYt) main.liveAction).getTitle());
        assertEquals(action.getDescription(), main.liveAction.getDescription());

        choose(R.string.gw_live_records);
        // Records open with a plain startActivity rather than for a result, and choosing them must
        // not start live.
        assertEquals(BroadcastLiveRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.liveActive);
    }
}
