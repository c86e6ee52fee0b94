/*
 * Checks UpgradeActivity's start. It reads the serial (0x9C) and a time value (0x34) from the
 * gimbal at 0x80 and shows both. Without an update file that passes its check, it keeps the update
 * button disabled.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.content.Intent;
import android.widget.TextView;

import galnotra.velronor.com.gimbal_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Test
    public void handshakeShowsSerialAndTime() throws Exception {
        new GimbalDevice((axis, command, frame) -> {
            if (command == 0x9C) {
                int[] serial = new int[18];
                serial[0] = 0x80;
                serial[1] = 0x9C;
                // The serial comes back as 16 ASCII bytes after axis and command.
                for (int i = 0; i < 16; i++) {
                    serial[2 + i] = "GS0123456789ABCD".charAt(i);
                }
                return new int[][]{serial};
            }
            if (command == 0x34) {
                return new int[][]{{0x80, 0x34, 0, 0, 250, 12}};
            }
            return GimbalDevice.none();
        });
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class)).setup().get();
        TextView time = activity.findViewById(R.id.time_text);
        // The serial is checked only after this wait, so it is expected to be shown by the time
        // the time text fills.
        GimbalDevice.until(() -> time.getText().length() > 0);

        assertEquals("GS0123456789ABCD", ((TextView) activity.findViewById(R.id.sn_text)).getText().toString());
        assertEquals("12.25", time.getText().toString());
        // without an update file that passes the check, the update stays off
        assertFalse(activity.findViewById(R.id.update_button).isEnabled());
    }

    @Test
    public void updateFileWithoutTheTrailerMarkLeavesTheUpdateOff() throws Exception {
        // The file exists before the activity is built; 64 zero bytes carry no trailer mark, so
        // the check must reject it.
        FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "MGS_V1.011_t3_20181030.3vast"));
        out.write(new byte[64]);
        out.close();
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class)).setup().get();
        assertFalse(activity.findViewById(R.id.update_button).isEnabled());
    }
}
