/*
 * Exercises the stick Setting screen and its SettingDetail chooser under Robolectric: a switch
 * stored through SettingsStore and shown again on a fresh screen, the sound row's label, the
 * face-mode choice stored through CameraView, the tracking-position row finishing with result 100,
 * and the hidden version row. State passes between screens only through stored settings, which is
 * why the tests reopen a screen or pause and resume it before reading labels.
 */
package com.torrodor.stick;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrodor.camera.CameraView;
import com.torrodor.lib.SettingsStore;
import com.torrodor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /** The settings screen as stick Main opens it (request 100). */
    private static ActivityController<Setting> openSetting() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Setting.class);
        // Carries the same flag the opening screen uses.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(Setting.class, intent).setup();
    }

    @Test
    public void shutterSoundSwitchIsStoredAndReadBack() {
        Setting setting = openSetting().get();
        // Read before the click, so the test holds whichever default is stored.
        boolean before = SettingsStore.isShutterSound(setting);
        setting.findViewById(R.c.aX).performClick();
        assertEquals(!before, SettingsStore.isShutterSound(setting));

        // a fresh screen shows the stored state
        Setting again = openSetting().get();
        // Both the switchOn field and the icon drawable must match the stored value.
        assertEquals(!before, again.switchOn);
        ImageView icon = (ImageView) again.findViewById(R.c.aX);
        assertEquals(!before ? R.drawable.allproj_switch_on : R.drawable.allproj_switch_off,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void soundRowIsLabelledForTheMutingItsSwitchStores() {
        Setting setting = openSetting().get();
        android.view.ViewGroup row = (android.view.ViewGroup) setting.findViewById(R.c.aX).getParent();
        // the same label as the dock drawer's row for SettingsStore.isShutterSound
        assertEquals(setting.getString(R.string.Mute_Sound), ((TextView) row.getChildAt(0)).getText().toString());
    }

    @Test
    public void faceModeChoiceGoesThroughSettingDetailAndIsStored() {
        ActivityController<Setting> controller = openSetting();
        Setting setting = controller.get();
        // Hardware mode is stored first. The label is then checked after a pause and resume, the
        // point at which the screen is expected to re-read the stored mode.
        CameraView.setSwStickFaceTracking(setting, false);
        controller.pause().resume();
        TextView mode = (TextView) setting.findViewById(R.c.B);
        assertEquals(setting.getString(R.string.gw_face_mode_hardware), mode.getText().toString());

        setting.findViewById(R.c.A).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(SettingDetail.class.getName(), started.getComponent().getClassName());
        // Type 7 is the extra that opens the face-mode list. That list holds two entries, and
        // picking position 1 stores software tracking.
        assertEquals(7, started.getIntExtra("Type", -1));

        SettingDetail detail = Robolectric.buildActivity(SettingDetail.class, started).setup().get();
        ListView list = (ListView) detail.findViewById(R.c.bn);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(CameraView.isSwStickFaceTracking(detail));

        controller.pause().resume();
        assertEquals(setting.getString(R.string.gw_face_mode_software), mode.getText().toString());
    }

    @Test
    public void trackingPositionRowReturnsToTheCameraWithResult100() {
        Setting setting = openSetting().get();
        setting.findViewById(R.c.bp).performClick();
        assertTrue(setting.isFinishing());
        // Result 100 matches the request code the opener uses.
        assertEquals(100, shadowOf((Activity) setting).getResultCode());
    }

    @Test
    public void versionRowIsHiddenWithoutAKnownLatestVersion() {
        Setting setting = openSetting().get();
        // the shipped settings name no latest version, so there is nothing to check against
        assertEquals(android.view.View.GONE, setting.findViewById(R.c.do_).getVisibility());
        // Only the version row is hidden; the text in R.c.dk still shows something.
        assertFalse(((TextView) setting.findViewById(R.c.dk)).getText().toString().isEmpty());
    }
}
