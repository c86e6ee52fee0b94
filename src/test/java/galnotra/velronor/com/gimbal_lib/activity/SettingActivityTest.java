/*
 * Drives the gimbal settings screen under Robolectric against a scripted GimbalDevice, whose
 * lambda maps each sent axis and command to reply frames, then checks the frames the screen sent
 * and the views it filled. The first test walks one session in order: the startup poll, a motor
 * toggle, a visit to the motor screen, a released seek bar and its ack, restore, and the confirm
 * dialog on back. The second checks that a destroyed screen ignores later replies.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import galnotra.velronor.com.gimbal_lib.R;
import galnotra.velronor.com.gimbal_lib.connection.FrameWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void pollsShowsSendsRestoresAndSaves() throws Exception {
        // Replies are chosen by command alone, so one 0x85 poll gets all three axis frames at
        // once, a 0x30 write is acked on the axis it named, and any other command gets
        // GimbalDevice.none().
        GimbalDevice gimbal = new GimbalDevice((axis, command, frame) -> {
            if (command == 0x85) { // all settings: angle, sub-angle, trim per axis; yaw adds the motor mode
                return new int[][]{{1, 0x85, 35, 40, 25}, {2, 0x85, 50, 20, 30}, {3, 0x85, 60, 70, 5, 38}};
            }
            if (command == 0x91) {
                return new int[][]{{0x81, 0x91, -5, 10}};
            }
            if (command == 0x30) {
                return new int[][]{{axis, 0x30}};
            }
            return GimbalDevice.none();
        });
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        // The checks below read views filled from the poll replies, so they wait until the loading
        // dialog is gone.
        GimbalDevice.until(() -> !SettingActivity.loadingDialog.isShowing());

        assertTrue(gimbal.sent(0, 0x85));
        assertTrue(gimbal.sent(0x81, 0x91));
        SeekBar pitch = activity.findViewById(R.id.pitch_seekbar);
        // From pitch frame {1, 0x85, 35, 40, 25}, the last value 25 lands on the seek bar and 35
        // on the label as "35°/s"; roll's last value 30 and yaw's first value 60 are checked the
        // same way.
        assertEquals(25, pitch.getProgress());
        assertEquals("35°/s", text(activity, R.id.pitch_value_text));
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.yaw_sub_seekbar)).getProgress());
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.roll_trim_seekbar)).getProgress());
        // The 0x91 reply is in tenths of a degree: -5 shows as "-0.5°" and 10 as "1.0°".
        assertEquals("-0.5°", text(activity, R.id.trim_first_value_text));
        assertEquals("1.0°", text(activity, R.id.trim_second_value_text));
        // With yaw's extra value 38, both motor toggles start on.
        assertEquals(R.drawable.btn_on, image(activity, R.id.motor_one_toggle));
        assertEquals(R.drawable.btn_on, image(activity, R.id.motor_two_toggle));

        // a toggle sends both motors' states as one mode code
        activity.findViewById(R.id.motor_one_toggle).performClick();
        assertEquals(R.drawable.btn_off, image(activity, R.id.motor_one_toggle));
        // With motor one off, the mode goes out as 37 on axis 3 under command 69, where the device
        // had reported 38.
        assertTrue(gimbal.sent(3, 69, 37));

        activity.findViewById(R.id.motor_row).performClick();
        // Robolectric does not launch the started screen, so the test builds it from the captured
        // intent and runs its lifecycle to destroy.
        ShadowActivity.IntentForResult motor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingMotorActivity.class.getName(), motor.intent.getComponent().getClassName());
        // the motor screen sets its own listener; after it closes this screen still hears the device
        Robolectric.buildActivity(SettingMotorActivity.class, motor.intent).setup().pause().stop().destroy();

        // a released bar sends its angle; the device's ack marks it
        pitch.setProgress(30);
        activity.onStopTrackingTouch(pitch);
        // Progress 30 is expected to be sent as the value 40.
        assertTrue(gimbal.sent(1, 0x30, 40));
        // The ack comes back through the scripted device, so the test polls until the pitch
        // indicator's background is state_succse.
        GimbalDevice.until(() -> shadowOf(activity.findViewById(R.id.pitch_state).getBackground())
                .getCreatedFromResId() == R.drawable.state_succse);

        activity.findViewById(R.id.restore_btn).performClick();
        // Restore sends nothing until the dialog's confirm button is pressed.
        activity.confirmButton.performClick();
        assertTrue(gimbal.sent(0, 0x4C));

        activity.onBackPressed();
        // Back does not finish at once; it shows confirmDialog, and confirming sends 0xF1 on axis
        // 0 before the screen finishes.
        assertTrue(SettingActivity.confirmDialog.isShowing());
        activity.confirmButton.performClick();
        assertTrue(gimbal.sent(0, 0xF1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedScreenNoLongerTakesTheDevicesReplies() {
        // The device answers nothing, so the views keep their initial values.
        new GimbalDevice((axis, command, frame) -> GimbalDevice.none());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SettingActivity.class)).setup().pause().stop().destroy().get();
        SeekBar pitch = activity.findViewById(R.id.pitch_seekbar);
        int shown = pitch.getProgress();

        // The frame is fed straight into the shared FrameWriter after destroy, and idling the main
        // looper runs anything it posted, so an unchanged progress shows that the screen's
        // listener is gone.
        FrameWriter.getInstance(RuntimeEnvironment.getApplication()).onData(GimbalDevice.frame(1, 0x85, 77, 40, 25));
        ShadowLooper.idleMainLooper();

        assertEquals(shown, pitch.getProgress());
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(SettingActivity activity, int id) {
        // Compares drawables by the resource id Robolectric recorded when they were created, so
        // toggles can be matched against btn_on and btn_off.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
