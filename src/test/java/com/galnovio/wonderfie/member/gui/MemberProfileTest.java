/*
 * Drives the signed-in member's profile screen under Robolectric against a MemberTestBackend. The
 * tests cover the follow counts, the storage text, name and password changes, the avatar upload,
 * the links to the follow lists, logout and the buy-space flow. setUp registers two members and
 * has Bob follow Ann through the API. It then signs Ann in on the device and reaches the profile
 * by clicking the home screen's member button and building the intent that click recorded. Results
 * that arrive asynchronously are polled with MemberTestBackend.waitFor instead of asserted at
 * once, and tearDown stops the backend after each test.
 */
package com.galnovio.wonderfie.member.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.gui.HomeActivity;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.galnovio.wonderfie.member.object.User;
import com.galnovio.wonderfie.payment.gui.WFPaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {

    private MemberTestBackend backend;
    private String annId;
    private MemberProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        backend = new MemberTestBackend();
        annId = backend.register("Ann", "ann@example.com", "secret1");
        backend.register("Bob", "bob@example.com", "pw");
        // Bob follows Ann with his own token so that Ann's profile has one follower; this has to
        // happen before the profile loads, because setUp waits for the count "1".
        new ApiRequest("member/follow").put("token", backend.login("bob@example.com", "pw")).put("userId", annId).send();

        // Ann must be signed in on the device before the home screen is built, so that its member
        // button leads to her profile.
        MemberTestBackend.signInHere("ann@example.com", "secret1");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_member).performClick();
        // The profile is built from the intent the home click recorded, so it starts with whatever
        // home put in that intent.
        profile = Robolectric.buildActivity(MemberProfileActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // Waiting here makes each test start only after the profile's first load has filled the
        // follower count.
        waitForText(R.id.tv_follower_count, "1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls until the profile's TextView with the given id shows exactly the given text; the whole
     * string is compared, so "10" does not satisfy "1".
     */
    private void waitForText(final int id, final String text) throws Exception {
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) profile.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * ShadowAlertDialog keeps the most recently created AlertDialog, which is the one the
     * preceding click opened.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void countsSpaceAndNewName() throws Exception {
        // Read at once, relying on the load that setUp waited for; Ann follows nobody.
        assertEquals("0", ((TextView) profile.findViewById(R.id.tv_following_count)).getText().toString());
        // The expected text is built from the same format resource as the screen, so the
        // comparison holds whatever the resource's wording.
        waitForText(R.id.tv_space_used, WFApp.getInstance().getString(R.string.wf_member_space_used, "0.0B/1.0G"));

        profile.findViewById(R.id.layout_name).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Annie");
        // Confirming the new name must update both the screen and the backend, which is read back
        // through member/profile for Ann's id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(R.id.tv_name, "Annie");
        assertEquals("Annie", new ApiRequest("member/profile").put("userId", annId).content()
                .getJSONObject(0).getString("name"));
    }

    @Test
    public void changePasswordNeedsTheSameNewPasswordTwice() throws Exception {
        profile.findViewById(R.id.layout_password).performClick();
        final AlertDialog dialog = latestDialog();
        View content = shadowOf(dialog).getView();
        ((EditText) content.findViewById(R.id.et_old_password)).setText("secret1");
        ((EditText) content.findViewById(R.id.et_new_password)).setText("n3w");
        ((EditText) content.findViewById(R.id.et_repeat_password)).setText("new");
        // "n3w" and "new" differ, so the repeat check fails: the hint shows the mismatch error and
        // the dialog stays open instead of closing on the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WFApp.getInstance().getString(R.string.wf_member_set_repeat_pwd_error),
                ((TextView) content.findViewById(R.id.tv_password_hint)).getText().toString());
        assertTrue(dialog.isShowing());

        ((EditText) content.findViewById(R.id.et_repeat_password)).setText("n3w");
        // With matching fields the dialog closes once the change is done; the change runs
        // asynchronously, so the test polls for the dismissal.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        // A successful login with the new password shows that the backend stored it.
        assertNotNull(backend.login("ann@example.com", "n3w"));
    }

    @Test
    public void newPhotoFromAlbumIsCroppedAndUploaded() throws Exception {
        profile.findViewById(R.id.layout_avatar).performClick();
        // Item 0 of the avatar dialog starts the album pick that the next lines check.
        shadowOf(latestDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(profile);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a content URI as the pick result makes the profile start the crop step next.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));

        // the crop screen writes the square photo where it was asked to
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop intent names its output through EXTRA_OUTPUT, and the test writes a 30 by 30
        // PNG there itself before reporting RESULT_OK with no data.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // photoUrl becomes non-empty only once the upload has finished and the member info
                // has been updated.
                return !MemberManager.getInstance().getInfo("photoUrl").isEmpty();
            }
        });
        String url = MemberManager.getInstance().getInfo("photoUrl");
        // The stored file name is the text after the last slash of photoUrl, e.g. ".../abc.png"
        // gives "abc.png", and the test server must hold a file of that name.
        assertNotNull(backend.server.getFile(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void linksAndLogout() throws Exception {
        profile.findViewById(R.id.layout_follower).performClick();
        Intent followers = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserFollowerActivity.class.getName(), followers.getComponent().getClassName());
        // The followers screen receives Ann's User as a parcel under "user".
        assertEquals(annId, ((User) followers.getParcelableExtra("user")).getUserId());
        profile.findViewById(R.id.layout_following).performClick();
        assertEquals(UserFollowingActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Logout finishes the profile and ends the session, but the cached login stays.
        profile.findViewById(R.id.btn_logout).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(MemberManager.getInstance().isLoggedIn());
        assertTrue(MemberManager.getInstance().hasCachedLogin());
    }

    @Test
    public void buyingSpaceAnswersUnpaidAndKeepsTheSpace() throws Exception {
        final String space = WFApp.getInstance().getString(R.string.wf_member_space_used, "0.0B/1.0G");
        waitForText(R.id.tv_space_used, space);
        profile.findViewById(R.id.btn_buy_space).performClick();
        Intent buy = shadowOf(profile).getNextStartedActivity();
        WFPaymentActivity payment = Robolectric.buildActivity(WFPaymentActivity.class, buy).setup().get();
        assertEquals(WFApp.getInstance().getString(R.string.wf_payment_unpaid),
                ((TextView) payment.findViewById(R.id.tv_payment_result)).getText().toString());
        // The payment screen reports unpaid and sets RESULT_CANCELED as its result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        payment.finish();
        // The condition is true at once, so this wait returns on its first poll; the space text
        // read after it must still equal the text from before the purchase.
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        assertEquals(space, ((TextView) profile.findViewById(R.id.tv_space_used)).getText().toString());
    }
}
