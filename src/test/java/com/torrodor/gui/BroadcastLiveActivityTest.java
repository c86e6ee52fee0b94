/*
 * Sets up a loopback Graph server with one member and one group, an open Facebook session with
 * that member's token, and a saved login, then drives BroadcastLiveActivity through create. One
 * test reopens the session with too few permissions and expects the SDK's login screen. The other
 * waits for the group list, picks the group, types a description and starts. It then checks, as
 * the server sees them, the created video, the LiveActionFb handed back and a later privacy
 * change.
 */
package com.torrodor.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.Settings;
import com.galnovio.wonderfie.backend.GraphBackend;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.torrodor.camera.CameraParams;
import com.torrodor.live.LiveAction;
import com.torrodor.live.LiveActionFb;
import com.torrodor.ui.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Facebook live set-up screen against the loopback Graph replacement: pick a group, describe,
 * start, and get the live video back. (Resuming the screen creates the dock's BleManager, whose
 * class init stops on its blank UUIDs, so the screen is taken through create only.)
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastLiveActivityTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private GraphBackend graph;

    @Before
    public void setUp() throws Exception {
        graph = GraphBackend.start();
        // Pointing the Live GraphRootUrl setting at the server sends the screen's Graph calls to
        // it.
        ConfigStore.getInstance().setValue("Live", "GraphRootUrl", graph.getRootUrl());
        // The member is known by the access token the session opens with below, and group g1,
        // named Hikers, belongs to it.
        graph.addMember("user-token", "m1");
        graph.addGroup("m1", "g1", "Hikers");
        Settings.setApplicationId("1");
        // The session gets the publish and page permissions; asksForMissingPublishPermissions
        // replaces it with one holding only public_profile.
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("user-token", null, null, null,
                        Arrays.asList("publish_video", "manage_pages", "publish_pages", "publish_to_groups")), null);
        // Stores a Facebook member login with MemberManager, user id 7.
        MemberManager.getInstance().saveLogin(new JSONObject().put("userId", "7").put("name", "Ann"), MemberManager.TYPE_FACEBOOK);
    }

    @After
    public void tearDown() {
        // Clearing the active session keeps one test's session from reaching the next.
        Session.setActiveSession(null);
        graph.stop();
    }

    /** A session lacking the publish permissions opens the screen and asks the SDK's login for them. */
    @Test
    public void asksForMissingPublishPermissions() throws Exception {
        // This second session replaces the one setUp opened.
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("user-token", null, null, null, Arrays.asList("public_profile")), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastLiveActivity.class);
        intent.putExtra(CameraParams.class.getCanonicalName(), new CameraParams.Builder(false).build());
        // Only create runs, so the login request has to be made during creation.
        BroadcastLiveActivity activity = Robolectric.buildActivity(BroadcastLiveActivity.class, intent).create().get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
    }

    @Test
    public void startsLiveVideoInPickedGroup() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastLiveActivity.class);
        intent.putExtra(CameraParams.class.getCanonicalName(), new CameraParams.Builder(false).build());
        final BroadcastLiveActivity activity = Robolectric.buildActivity(BroadcastLiveActivity.class, intent).create().get();

        // The group list fills in only after the Graph call returns, so waitFor polls until the
        // single group row exists.
        final LinearLayout groups = (LinearLayout) activity.findViewById(R.c.bv);
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getChildCount() == 1;
            }
        });
        assertEquals("Hikers", ((TextView) groups.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
        groups.getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.c.x)).setText("Evening ride");
        // Tapping R.c.j starts the broadcast; once the screen finishes, the server must hold the
        // new video.
        activity.findViewById(R.c.j).performClick();
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals(1, graph.getVideos().size());
        JSONObject video = graph.getVideos().get(0);
        assertEquals("g1", video.getString("owner"));
        assertEquals("Evening ride", video.getString("description"));
        // The group's name becomes the video title, while the typed text becomes its description.
        assertEquals("Hikers", video.getString("title"));

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Writing the action to a Parcel and reading it back means the checks below see what
        // LiveActionFb's parceling keeps.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(shadow.getResultIntent().getParcelableExtra(LiveActionFb.class.getCanonicalName()), 0);
        parcel.setDataPosition(0);
        LiveActionFb action = parcel.readParcelable(LiveActionFb.class.getClassLoader());
        assertEquals(video.getString("id"), action.getVideoId());
        // The action's description carries the stream URL the server returned for the video.
        assertEquals(video.getString("stream_url"), action.getDescription());
        assertTrue(action.isChatEnabled());

        // while it is live, the camera screen's privacy choice reaches the video
        final boolean[] changed = {false};
        // changed is a one-element array because the anonymous callback can only capture a final
        // local; onSuccess sets it and waitFor polls it.
        action.changePrivacy(2, new LiveAction.PrivacyCallback() {
            @Override
            public void onSuccess() {
                changed[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return changed[0];
            }
        });
        // Privacy choice 2 reaches the server's video as SELF.
        assertEquals("SELF", graph.getVideos().get(0).getJSONObject("privacy").getString("value"));
    }
}
