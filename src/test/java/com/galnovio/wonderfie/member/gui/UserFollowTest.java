/*
 * Checks following and unfollowing from the follower and following lists that the profile's links
 * open. setUp registers Ann and Bob, has Bob follow Ann through the API, signs Ann in and builds
 * her profile directly. openList clicks a profile link, builds the screen it started and waits
 * until the screen shows its empty view or has an adapter. Follow buttons are taken from views the
 * adapter creates. Results are checked on the server's member/following list for Ann and in the
 * local FollowStore.
 */
package com.galnovio.wonderfie.member.gui;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.galnovio.wonderfie.member.data.FollowStore;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFollowTest {

    private MemberTestBackend backend;
    private String annId;
    private String bobId;
    private MemberProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        backend = new MemberTestBackend();
        annId = backend.register("Ann", "ann@example.com", "secret1");
        bobId = backend.register("Bob", "bob@example.com", "pw");
        new ApiRequest("member/follow").put("token", backend.login("bob@example.com", "pw")).put("userId", annId).send();
        MemberTestBackend.signInHere("ann@example.com", "secret1");
        profile = Robolectric.buildActivity(MemberProfileActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the list from the profile's link and waits for its first load. */
    private ListView openList(int linkId, Class<?> screen) throws Exception {
        profile.findViewById(linkId).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // asSubclass throws ClassCastException at once if the given screen class is not a
        // MemberLoginBaseActivity.
        final MemberLoginBaseActivity list = (MemberLoginBaseActivity) Robolectric.buildActivity(
                screen.asSubclass(MemberLoginBaseActivity.class), intent).setup().get();
        // Runs main-thread tasks that fall due within the next 300 ms, so a load posted with a
        // delay can start before the wait begins polling.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                        || ((ListView) list.findViewById(android.R.id.list)).getAdapter() != null;
            }
        });
        return (ListView) list.findViewById(android.R.id.list);
    }

    private static TextView followButton(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // getView is called without a recycled view, so the adapter builds a fresh row for that
        // position, and the button carries whatever the adapter set on it.
        return (TextView) adapter.getView(position, null, list).findViewById(R.id.btn_follow);
    }

    private static void clickAndWait(final TextView button, final int text) throws Exception {
        button.performClick();
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the button against the text of the given string resource, e.g.
                // R.string.wf_follow_ing after a follow.
                return button.getContext().getString(text).equals(button.getText().toString());
            }
        });
    }

    private JSONArray annFollowing() throws Exception {
        return new ApiRequest("member/following").put("userId", annId).content();
    }

    @Test
    public void followBackAFollowerThenUnfollow() throws Exception {
        ListView followers = openList(R.id.layout_follower, UserFollowerActivity.class);
        assertEquals(1, followers.getAdapter().getCount());
        TextView button = followButton(followers, 0);
        assertEquals("Follow", button.getText().toString());

        // Following Bob back must switch the button to the following text, put Bob first in Ann's
        // following list on the server and record him in FollowStore.
        clickAndWait(button, R.string.wf_follow_ing);
        assertEquals(bobId, annFollowing().getJSONObject(0).getString("userId"));
        assertTrue(new FollowStore().isFollowing(bobId));

        ListView following = openList(R.id.layout_following, UserFollowingActivity.class);
        assertEquals(1, following.getAdapter().getCount());
        // Clicking Bob's row in the following list undoes the follow: the button shows the add
        // text, the server list is empty and FollowStore no longer holds him.
        clickAndWait(followButton(following, 0), R.string.wf_follow_add);
        assertEquals(0, annFollowing().length());
        assertFalse(new FollowStore().isFollowing(bobId));
    }

    @Test
    public void signedOutFollowOffersTheSignIn() throws Exception {
        ListView followers = openList(R.id.layout_follower, UserFollowerActivity.class);
        // After logout the follow click opens a dialog with the cached-login button, and the
        // server list stays empty.
        MemberManager.getInstance().logout();
        followButton(followers, 0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cache_login));
        assertEquals(0, annFollowing().length());
    }
}
