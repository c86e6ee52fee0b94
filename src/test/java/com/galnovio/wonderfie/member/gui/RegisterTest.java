/*
 * Exercises registration through MemberLoginActivity under Robolectric, with a fresh
 * MemberTestBackend for each test. The email path checks the refusals the screen shows as toasts,
 * a backend refusal shown in an alert, and a successful registration that finishes the screen with
 * RESULT_OK. The mobile path fills the form, waits for the verification-code step, and then checks
 * the resend countdown, a wrong code, the right code and the back key. openRegister and
 * openCodeStep reach each step as a user would, by clicking buttons and building the intents those
 * clicks recorded.
 */
package com.galnovio.wonderfie.member.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.MemberTestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private MemberTestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new MemberTestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The login screen's register button opens the registration screen the way the code does. */
    private MemberLoginActivity openRegister(int buttonId) {
        MemberLoginActivity login = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
        login.findViewById(buttonId).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // The registration screen is a second MemberLoginActivity built from the recorded intent,
        // so it starts with whatever the login screen's click put into it.
        return Robolectric.buildActivity(MemberLoginActivity.class, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerByEmailRefusesEmptyFieldsThenRegisters() throws Exception {
        final MemberLoginActivity register = openRegister(R.id.btn_register_email);
        type(register, R.id.et_name, "Bob");
        type(register, R.id.et_email, "bob@example.com");
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        // Name, email and agreement are set but the password is not, so the click must stop at the
        // password toast.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(WFApp.getInstance().getString(R.string.wf_member_register_input_pwd), ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_password, "pw");
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(false);
        // With a password but the box unchecked, the agreement toast appears and the screen stays
        // open.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(WFApp.getInstance().getString(R.string.wf_member_must_agree), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        // Registration runs asynchronously, and the screen finishing marks its end.
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // the backend keeps the member: the password signs in
        assertNotNull(backend.login("bob@example.com", "pw"));
    }

    @Test
    public void registerByEmailShowsTheBackendRefusal() throws Exception {
        // Bob's email is registered first, so the second registration with the same email is
        // refused, and the alert shows the backend's message word for word.
        backend.register("Bob", "bob@example.com", "old");
        final MemberLoginActivity register = openRegister(R.id.btn_register_email);
        type(register, R.id.et_name, "Bobby");
        type(register, R.id.et_password, "pw");
        type(register, R.id.et_email, "bob@example.com");
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        // The refusal arrives asynchronously, so the test polls until any alert exists.
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals("email already registered",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(register.isFinishing());
    }

    @Test
    public void backTwiceQuicklyFromTheCodeStepReturnsToTheForm() throws Exception {
        final MemberLoginActivity register = openCodeStep();
        // The same ACTION_DOWN event is sent twice in a row, and the view R.id.n, which
        // openCodeStep clicks to send the form, must be found again afterwards.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returning true means the activity consumed the key instead of leaving it to
        // the default back handling.
        assertTrue(register.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(register.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNotNull(register.findViewById(R.id.n));
    }

    /** Fills the mobile form and sends it, waiting for the code step. */
    private MemberLoginActivity openCodeStep() throws Exception {
        final MemberLoginActivity register = openRegister(R.id.btn_register_mobile);
        type(register, R.id.y, "0912345678");
        type(register, R.id.C, "Cat");
        register.findViewById(R.id.n).performClick();
        // The code step counts as reached once the view R.id.p exists in the screen.
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.findViewById(R.id.p) != null;
            }
        });
        return register;
    }

    @Test
    public void registerByMobileWithTheCodeSent() throws Exception {
        final MemberLoginActivity register = openCodeStep();
        assertEquals("0912345678", ((TextView) register.findViewById(R.id.aD)).getText().toString());
        // the countdown holds both send buttons
        Button resend = (Button) register.findViewById(R.id.r);
        // While the countdown runs, the resend button is disabled and its label matches "Send
        // again (N s)" for any whole number N.
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().matches("Send again \\(\\d+ s\\)"));

        // getSentCode gives the code the backend sent to that number.
        String sent = backend.members.getSentCode("0912345678");
        // A wrong code is any six digits that differ from the sent one: "000001" if the sent code
        // is "000000", otherwise "000000".
        type(register, R.id.v, sent.equals("000000") ? "000001" : "000000");
        register.findViewById(R.id.p).performClick();
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals("wrong verification code",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal leaves the device signed out.
        assertFalse(MemberManager.getInstance().isLoggedIn());

        type(register, R.id.v, sent);
        register.findViewById(R.id.p).performClick();
        MemberTestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.isFinishing();
            }
        });
        // The right code signs the member in with the name typed in the form, and the used code is
        // gone from the backend, so getSentCode gives null.
        assertTrue(MemberManager.getInstance().isLoggedIn());
        assertEquals("Cat", MemberManager.getInstance().getInfo("name"));
        assertNull(backend.members.getSentCode("0912345678"));
    }
}
