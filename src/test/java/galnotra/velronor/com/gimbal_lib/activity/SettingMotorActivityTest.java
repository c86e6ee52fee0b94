/*
 * Checks SettingMotorActivity's motor strength screen against a scripted GimbalDevice. On start
 * the activity sends a strength read to axis 0 and fills three seek bars from the per-axis
 * replies. When a drag ends it writes the changed bar back and shows a success icon after the
 * reply. The second test checks that resuming after a pause sends the read again.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import galnotra.velronor.com.gimbal_lib.R;
import galnotra.velronor.com.gimbal_lib.viewUtils.MyAddSubBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingMotorActivityTest {

    @Test
    public void readsAndSetsStrength() throws Exception {
        GimbalDevice gimbal = new GimbalDevice((axis, command, frame) -> {
            if (command == 0x83) { // strength (and mode) per axis
                return new int[][]{{1, 0x83, 50, 0}, {2, 0x83, 60, 0}, {3, 0x83, 100, 0}};
            }
            if (command == 0x81) {
                return new int[][]{{axis, 0x81}};
            }
            return GimbalDevice.none();
        });
        SettingMotorActivity activity = Robolectric.buildActivity(SettingMotorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingMotorActivity.class)).setup().get();
        GimbalDevice.until(() -> !SettingMotorActivity.loadingDialog.isShowing());

        assertTrue(gimbal.sent(0, 0x83));
        // Bars hold the strength less 20: 50, 60 and 100 show as 30, 40 and 80, while the label
        // shows the raw 100.
        assertEquals(30, SettingMotorActivity.motor1SeekBar.getProgress());
        assertEquals(40, SettingMotorActivity.motor2SeekBar.getProgress());
        assertEquals(80, SettingMotorActivity.motor3SeekBar.getProgress());
        assertEquals("100°/s", ((TextView) activity.findViewById(R.id.motor3_value)).getText().toString());

        SeekBar motor1 = SettingMotorActivity.motor1SeekBar;
        motor1.setProgress(45);
        activity.onStopTrackingTouch(motor1);
        // Writing adds the 20 back: progress 45 goes out as 65, with 0x81 in the axis byte and 0
        // after the value.
        assertTrue(gimbal.sent(0x81, 0x81, 65, 0));
        // The reply echoes the request's axis byte; the test waits for that to show as
        // state_succse.
        GimbalDevice.until(() -> shadowOf(SettingMotorActivity.motor1StateIcon.getBackground())
                .getCreatedFromResId() == R.drawable.state_succse);

        // Holding an axis' "+" steps that axis' bar only.
        MyAddSubBtn add1 = activity.findViewById(R.id.motor1_add_btn);
        int motor2Before = SettingMotorActivity.motor2SeekBar.getProgress();
        add1.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        GimbalDevice.until(() -> motor1.getProgress() > 45);
        add1.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(motor2Before, SettingMotorActivity.motor2SeekBar.getProgress());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("change", false));
    }

    @Test
    public void readsAgainAfterComingBack() throws Exception {
        // No replies at all: this test only watches what the activity sends.
        GimbalDevice gimbal = new GimbalDevice((axis, command, frame) -> GimbalDevice.none());
        ActivityController<SettingMotorActivity> controller = Robolectric.buildActivity(SettingMotorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingMotorActivity.class)).setup().pause();
        Thread.sleep(2500); // the poll thread has ended
        // Runs anything the ended thread posted to the main looper, so no late frame lands after
        // the clear.
        ShadowLooper.idleMainLooper();
        gimbal.frames.clear();
        controller.resume();
        // Only frames sent after resume remain, so this shows the read is repeated on resume.
        GimbalDevice.until(() -> gimbal.sent(0, 0x83));
        // Pausing again lets the poll thread end, as it did after the first pause.
        controller.pause();
    }
}
