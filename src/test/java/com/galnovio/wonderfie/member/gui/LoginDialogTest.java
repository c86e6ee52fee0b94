/*
 * Drives member sign-in against a MemberTestBackend with one registered member. Each test opens
 * the member profile from the home screen, which shows a login dialog. The tests sign in by email
 * through MemberLoginActivity and then again from the cached account after logout. They also press
 * a social button that is switched on but answers that it is not available, and enter a wrong
 * password. Outcomes are checked through MemberManager, the activity result, toasts and
 * MemberTestBackend.waitFor.
 */
package com.galnovio.wonderfie.member.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.gui.HomeActivity;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.MemberTestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * Assigned in setUp for each test, with the member registered, and stopped in tearDown.
     */
    private MemberTestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new MemberTestBackend();
        backend.register("Ann", "ann@example.com", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The home screen's member button starts the profile; building the profile from that intent is
     * what shows the login dialog.
     */
    private MemberProfileActivity openMemberFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_member).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MemberProfileActivity.class, next).setup().get();
    }

    /**
     * Builds the login screen from the last intent that from started, fills both fields and
     * presses login without waiting; callers wait for the outcome themselves.
     */
    private static MemberLoginActivity signIn(Activity from, String email, String password) {
        Intent next = shadowOf(from).getNextStartedActivity();
        MemberLoginActivity login = Robolectric.buildActivity(MemberLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void emailLoginThenCachedLogin() throws Exception {
        final MemberProfileActivity profile = openMemberFromHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opening the profile while signed out must show the dialog at once.
        assertTrue(dialog.isShowing());
        // outside China: Facebook, Google+, Instagram and Twitter, no QQ or Sina
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_login_facebook).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_login_twitter).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_login_qq).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_login_sina).getVisibility());

        dialog.findViewById(R.id.btn_member_login).performClick();
        // The dialog's login button must close the dialog before the login screen is started.
        assertFalse(dialog.isShowing());
        final MemberLoginActivity login = signIn(profile, "ann@example.com", "secret1");
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // A successful sign-in finishes the login screen with RESULT_OK and leaves MemberManager
        // signed in.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(MemberManager.getInstance().isLoggedIn());
        // the profile heard the sign-in and shows the member
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());

        // signed out, the dialog offers the cached account and signs it in without a password
        MemberManager.getInstance().logout();
        // Calling startLogin again after logout reopens the dialog, which now shows the cached
        // member's name and a cached-login button.
        profile.startLogin();
        Dialog cached = ShadowDialog.getLatestDialog();
        assertEquals("Ann", ((TextView) cached.findViewById(R.id.tv_name)).getText().toString());
        // No password is entered here; the wait ends only when MemberManager reports a sign-in.
        cached.findViewById(R.id.btn_cache_login).performClick();
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MemberManager.getInstance().isLoggedIn();
            }
        });
    }

    @Test
    public void weChatSignInAnswersNotAvailable() {
        // The Login config flag is set before the profile opens, so the dialog built at that point
        // can include this button.
        ConfigStore.getInstance().setValue("Login", "wechat", "true");
        openMemberFromHome();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_wechat).performClick();
        // Idling the main looper lets the toast posted by the click appear before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("WeChat sign-in is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(MemberManager.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreen() throws Exception {
        MemberProfileActivity profile = openMemberFromHome();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_member_login).performClick();
        final MemberLoginActivity login = signIn(profile, "ann@example.com", "wrong");
        // Waits for any toast, then checks its text, that the login screen stays open and that no
        // one is signed in.
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(MemberManager.getInstance().isLoggedIn());
    }
}
