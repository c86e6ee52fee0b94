/*
 * Sets up a camera entry, a loopback YouTube server reached through the Live YouTubeRootUrl
 * setting, and a Google account that the GwLiveGooglePlusAccount preferences name as remembered.
 * The test creates CreateYtLiveActivity, calls onLiveReady, picks unlisted privacy, types a title
 * and submits, then waits for the screen to finish. It then reads the LiveActionYt from the result
 * and checks the server's broadcast and its bound stream against it.
 */
package com.torrodor.gui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Parcel;
import android.widget.EditText;

import com.galnovio.wonderfie.backend.YouTubeBackend;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.torrodor.camera.CameraParams;
import com.torrodor.live.LiveActionYt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The YouTube live set-up screen against the loopback YouTube replacement: with a remembered
 * account it asks for a title and privacy, inserts the broadcast and stream, binds them and hands
 * the action back. (Resuming the screen creates the dock's BleManager, whose class init stops on
 * its blank UUIDs, so the test takes the step resume would take, onLiveReady, itself.)
 */
@RunWith(RobolectricTestRunner.class)
public class CreateYtLiveActivityTest {
    /**
     * Used both for the AccountManager account and for the remembered accountName, so the two
     * always agree.
     */
    private static final String ACCOUNT = "ann@example.com";

    private YouTubeBackend youtube;

    @Before
    public void setUp() throws Exception {
        // Gives Robolectric a camera 0 with default info.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        youtube = YouTubeBackend.start();
        ConfigStore.getInstance().setValue("Live", "YouTubeRootUrl", youtube.getRootUrl());
        // The account is added with the com.google type through the shadow account manager.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
        // commit writes the preference at once, so it is in place before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("GwLiveGooglePlusAccount", Context.MODE_PRIVATE)
                .edit().putString("accountName", ACCOUNT).commit();
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    @Test
    public void insertsAndBindsBroadcastAndHandsItBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateYtLiveActivity.class);
        intent.putExtra(CameraParams.class.getCanonicalName(), new CameraParams.Builder(false).build());
        final CreateYtLiveActivity activity = Robolectric.buildActivity(CreateYtLiveActivity.class, intent).create().get();
        activity.onLiveReady();

        activity.findViewById(com.torrodor.ui.R.id.privacy_unlisted).performClick();
        ((EditText) activity.findViewById(android.R.id.edit)).setText("Dock live");
        // button1 submits; the test then polls until the screen finishes, which is when the result
        // has been set.
        activity.findViewById(android.R.id.button1).performClick();
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The Parcel round trip means the checks below see what LiveActionYt's parceling keeps.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(shadow.getResultIntent().getParcelableExtra(LiveActionYt.class.getCanonicalName()), 0);
        parcel.setDataPosition(0);
        LiveActionYt action = parcel.readParcelable(LiveActionYt.class.getClassLoader());
        // The broadcast id is everything after the first "v=" in the action's title; a title
        // ending in "v=abc" gives "abc".
        JSONObject broadcast = youtube.getBroadcast(action.getTitle().substring(action.getTitle().indexOf("v=") + 2));
        assertNotNull(broadcast);
        assertEquals("Dock live", broadcast.getJSONObject("snippet").getString("title"));
        assertEquals("unlisted", broadcast.getJSONObject("status").getString("privacyStatus"));
        // The stream bound to the broadcast is found by contentDetails.boundStreamId, and its
        // ingestion info is read.
        JSONObject ingest = youtube.getStream(broadcast.getJSONObject("contentDetails").getString("boundStreamId"))
                .getJSONObject("cdn").getJSONObject("ingestionInfo");
        // The action's description is the ingestion address and the stream name joined by a slash.
        assertEquals(ingest.getString("ingestionAddress") + "/" + ingest.getString("streamName"), action.getDescription());
    }
}
