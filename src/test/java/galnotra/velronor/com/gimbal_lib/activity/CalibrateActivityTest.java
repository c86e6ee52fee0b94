/*
 * Drives CalibrateActivity under Robolectric against a GimbalDevice that records each frame the
 * app writes and answers it through onData. One test walks all six positions and checks the save
 * and power-off frames and the success text. The other starts with a leftover step counter. The
 * activity's static fields and the installed link carry over between tests.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import galnotra.velronor.com.gimbal_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalibrateActivityTest {

    /** Raw X, Y, Z the gimbal reads in each of the six positions: -X, +X, -Y, +Y, -Z, +Z. */
    private static final int[][] POSITIONS = {
            {-1000, 5, -7}, {999, 0, 0}, {150, -1001, 0}, {0, 1002, 0}, {0, -120, -998}, {0, 0, 1000}};

    @Test
    public void walksSixPositionsSavesAndPowersOff() throws Exception {
        GimbalDevice gimbal = new GimbalDevice((axis, command, frame) -> {
            switch (command) {
                case 0x01:
                    return new int[][]{{1, 0x01}};
                case 0x40: // level angles
                    return new int[][]{reading(0x40, new int[]{2, -6, 0})};
                case 0x41: // raw reading in the position asked for
                    // frame[6] is the first byte after axis and command in the request, the step 1
                    // to 6, so step 3 is answered with POSITIONS[2] = {150, -1001, 0}.
                    return new int[][]{reading(0x41, POSITIONS[frame[6] - 1])};
                case 0xF3:
                    return new int[][]{{1, 0xF3}};
                case 0x02:
                    return new int[][]{{0x80, 0x02}};
                default:
                    return GimbalDevice.none();
            }
        });
        CalibrateActivity activity = Robolectric.buildActivity(CalibrateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalibrateActivity.class)).setup().get();
        // All checks below expect every step to be finished by the time m_dlg shows.
        GimbalDevice.until(() -> CalibrateActivity.m_dlg.isShowing());

        for (int step = 1; step <= 6; step++) {
            assertTrue(gimbal.sent(1, 0x41, step));
        }
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.calib_pager)).getCurrentItem());
        assertTrue(gimbal.sent(1, 0xF3));
        assertTrue(gimbal.sent(0x80, 0x02));
        assertEquals(activity.getString(R.string.calib_att_sucess), CalibrateActivity.m_tv_Result.getText().toString());
    }

    @Test
    public void aSecondCalibrationStartsAtTheFirstPosition() throws Exception {
        new GimbalDevice((axis, command, frame) -> {
            switch (command) {
                case 0x01:
                    return new int[][]{{1, 0x01}};
                case 0x40:
                    return new int[][]{reading(0x40, new int[]{0, 0, 0})};
                case 0x41:
                    return new int[][]{reading(0x41, POSITIONS[0])};
                default:
                    return GimbalDevice.none();
            }
        });
        // Being static, calibrationStep carries over between activities in one JVM; the test
        // expects a new activity not to resume from it.
        CalibrateActivity.calibrationStep = 5; // where a finished calibration leaves it
        CalibrateActivity activity = Robolectric.buildActivity(CalibrateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalibrateActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.calib_pager);
        // Every 0x41 reply is the first position's reading, so reaching page 1 shows the walk
        // began at that position.
        GimbalDevice.until(() -> pager.getCurrentItem() == 1);
        activity.onBackPressed();
        CalibrateActivity.m_btn_ExitConfirm.performClick();
        // Until then the poll thread could still write through the shared link into the next
        // test's GimbalDevice.
        Thread.sleep(3500); // the poller ends
    }

    private static int[] reading(int command, int[] xyz) {
        // frame() keeps only each int's low byte, so each value goes out as a little-endian 16-bit
        // pair: -1000 gives 0x18 then 0xFC.
        return new int[]{1, command, xyz[0], xyz[0] >> 8, xyz[1], xyz[1] >> 8, xyz[2], xyz[2] >> 8};
    }
}
