/*
 * Drives the follower flow against a MemberTestBackend. Two members register, the second follows
 * the first through a direct API call, and the first is signed in on this device. The test opens
 * the signed-in member's profile, goes through the follower list into the follower's
 * UserProfileActivity, follows them back and checks both counts and the backend's following list.
 * It then checks that the album and like buttons start their screens with that user. The backend
 * is stopped in finally, so a failed assertion does not leave it running.
 */
package com.galnovio.wonderfie.book.gui;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.galnovio.wonderfie.member.gui.MemberProfileActivity;
import com.galnovio.wonderfie.member.gui.UserFollowerActivity;
import com.galnovio.wonderfie.member.object.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * Polls through MemberTestBackend.waitFor until the view's text equals the expected string;
     * used for labels and counts that are set only after a backend reply.
     */
    private static void waitForText(final TextView view, final String text) throws Exception {
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    @Test
    public void aFollowerRowOpensTheirProfileToFollowThemAndOpenTheirBooks() throws Exception {
        MemberTestBackend backend = new MemberTestBackend();
        try {
            String annId = backend.register("Ann", "ann@example.com", "secret1");
            String bobId = backend.register("Bob", "bob@example.com", "pw");
            // The follow is sent with the second member's session key, so the first member already
            // has one follower when the screens open.
            new ApiRequest("member/follow").put("token", backend.login("bob@example.com", "pw")).put("userId", annId).send();
            MemberTestBackend.signInHere("ann@example.com", "secret1");
            MemberProfileActivity profile = Robolectric.buildActivity(MemberProfileActivity.class).setup().get();
            profile.findViewById(R.id.layout_follower).performClick();
            // Each screen is built from the intent the previous screen started, so its extras
            // arrive as the app sends them.
            final UserFollowerActivity followers = Robolectric.buildActivity(UserFollowerActivity.class,
                    shadowOf(profile).getNextStartedActivity()).setup().get();
            final ListView list = (ListView) followers.findViewById(android.R.id.list);
            // Advances the main looper clock by 300 ms so delayed work posted during setup runs
            // before the adapter is polled.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            MemberTestBackend.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter() != null;
                }
            });
            // Row 0 is the only follower.
            list.performItemClick(null, 0, 0);
            UserProfileActivity bob = Robolectric.buildActivity(UserProfileActivity.class,
                    shadowOf(followers).getNextStartedActivity()).setup().get();
            assertEquals("Bob", ((TextView) bob.findViewById(R.id.tv_name)).getText().toString());
            // The following count is 1 from the API follow at the start; the follower count is 0
            // because nobody follows this member yet.
            waitForText((TextView) bob.findViewById(R.id.tv_following_count), "1");
            assertEquals("0", ((TextView) bob.findViewById(R.id.tv_follower_count)).getText().toString());

            TextView follow = (TextView) bob.findViewById(R.id.btn_follow);
            assertEquals(bob.getString(R.string.wf_follow_add), follow.getText().toString());
            follow.performClick();
            // After the click the label must switch to the following text and the follower count
            // must rise from 0 to 1, and the backend's following list for the first member must
            // start with the second member.
            waitForText(follow, bob.getString(R.string.wf_follow_ing));
            waitForText((TextView) bob.findViewById(R.id.tv_follower_count), "1");
            assertEquals(bobId, new ApiRequest("member/following").put("userId", annId).content()
                    .getJSONObject(0).getString("userId"));

            // Both the album and the like buttons must pass a User parcelable under "user" whose
            // id is the viewed member's.
            bob.findViewById(R.id.layout_album).performClick();
            Intent books = shadowOf(bob).getNextStartedActivity();
            assertEquals(UserAlbumActivity.class.getName(), books.getComponent().getClassName());
            assertEquals(bobId, ((User) books.getParcelableExtra("user")).getUserId());
            bob.findViewById(R.id.layout_like).performClick();
            Intent likes = shadowOf(bob).getNextStartedActivity();
            assertEquals(UserBookLikeListActivity.class.getName(), likes.getComponent().getClassName());
            assertEquals(bobId, ((User) likes.getParcelableExtra("user")).getUserId());
        } finally {
            backend.stop();
        }
    }
}
