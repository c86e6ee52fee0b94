/*
 * Checks that turning off message notifications on the member profile's settings screen keeps a
 * pushed message out of the notification bar, while the message is still stored. A
 * MemberTestBackend handles registration and sign-in, and MessageBackend is installed on the same
 * server. The APN delegate's message callback is called directly to fetch the posted message. The
 * backend is stopped in finally so a failed assertion does not leave its server running.
 */
package com.galnovio.wonderfiemsg.gui;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.CompoundButton;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.apn.ApnDelegate;
import com.galnovio.wonderfie.backend.MessageBackend;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.galnovio.wonderfie.member.gui.MemberProfileActivity;
import com.galnovio.wonderfiemsg.MsgTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgSettingsTest {

    @Test
    public void notificationsSwitchedOffKeepAPushedMessageOutOfTheBar() throws Exception {
        MemberTestBackend backend = new MemberTestBackend();
        try {
            MessageBackend messages = MessageBackend.install(backend.server);
            String annId = backend.register("Ann", "ann@example.com", "secret1");
            MemberTestBackend.signInHere("ann@example.com", "secret1");
            MemberProfileActivity profile = Robolectric.buildActivity(MemberProfileActivity.class).setup().get();
            profile.findViewById(R.id.layout_msg_settings).performClick();
            MsgSettingsActivity settings = Robolectric.buildActivity(MsgSettingsActivity.class,
                    shadowOf(profile).getNextStartedActivity()).setup().get();
            CompoundButton notify = (CompoundButton) settings.findViewById(R.id.msg_notify);
            // Notifications start switched on; the click below turns them off.
            assertTrue(notify.isChecked());
            notify.performClick();

            messages.postMessage(annId, "Main", "Hello", "Quiet news");
            // Calling the delegate's callback directly makes the app fetch the message posted just
            // above.
            ApnDelegate.getInstance().CallBack_getMsg(null, null);
            // The message still reaches MsgTrigger's list, but the shadowed NotificationManager
            // holds no notification.
            assertEquals(1, MsgTrigger.getMessages().size());
            NotificationManager bar = (NotificationManager) WFApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(0, shadowOf(bar).size());
        } finally {
            // Stopping in finally runs whether the assertions pass or fail.
            backend.stop();
        }
    }
}
