/*
 * Drives the settings drawer in a plain activity. setUp inflates the drawer into a RelativeLayout
 * container. openDrawer fills it through SettingsItemBuilder with a listener that logs callbacks
 * into heard, and the row and pick helpers find a titled row and tap an option of the list it
 * opened. The first test walks a countdown choice, the manual switch and the sound switch,
 * checking SettingsStore or GimbalModeUtil, the row's shown value and the callback order, then
 * closes the panel. The second turns FaceUtil.isEnable off and checks that FaceModeListener
 * refuses an option with a toast.
 */
package com.torrodor.control;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.facedemo.util.FaceUtil;
import com.torrodor.ble.DockManager;
import com.torrodor.camera.CameraParams;
import com.torrodor.camera.CameraView;
import com.torrodor.lib.SettingsStore;
import com.torrodor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings drawer: the builder's rows in the FilterPanel, each choice stored through its
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsItemBuilderTest {
    private Activity activity;
    private RelativeLayout container;
    private ViewGroup drawer;
    /**
     * Names of the listener callbacks in the order they fire; JUnit makes a new test instance per
     * test, so each test starts with this list empty.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        // Inflated with attachToRoot false and added on the next line, so drawer is the inflated
        // root itself rather than the container an attaching inflate would return.
        drawer = (ViewGroup) LayoutInflater.from(activity).inflate(com.galnovio.wonderfie.R.layout.integration_settings, container, false);
        container.addView(drawer);
    }

    private FilterPanel openDrawer() {
        SettingsItemBuilder builder = new SettingsItemBuilder(new CameraParams.Builder(false).build(), new DockManager(activity));
        // Only the face mode, shutter sound and manual mode callbacks record anything, so only
        // those three names can ever appear in heard.
        SettingsActionListener listener = new SettingsActionListener() {
            public void onOpened() {
            }

            public void onClosed() {
            }

            public void onFaceModeChanged() {
                heard.add("faceMode");
            }

            public void onShutterSoundChanged() {
                heard.add("sound");
            }

            public void onFilterRequested() {
            }

            public void onGridChanged() {
            }

            public void onQualityChanged() {
            }

            public void onHelpRequested() {
            }

            public void onAboutRequested() {
            }

            public void onManualModeChanged() {
                heard.add("manual");
            }
        };
        // The builder's rows go to FilterPanel together with the drawer, and the panel is opened
        // before it is returned, so every caller starts from an open drawer.
        FilterPanel panel = new FilterPanel(activity, drawer, builder.buildSettingItems(activity, container, listener));
        panel.open();
        return panel;
    }

    /** The row of the drawer whose title is the given text. */
    private View row(String title) {
        // Rows are matched by their text1 label and a row without text1 is skipped; no match ends
        // the test with an AssertionError naming the missing title.
        ViewGroup rows = drawer.findViewById(R.c.bu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null && title.equals(text.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps an option of the list a row opened over the container. */
    private void pick(String label) {
        // The option list is taken to be the container's last child, so pick only works right
        // after the row click that added that list.
        ViewGroup list = (ViewGroup) container.getChildAt(container.getChildCount() - 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
                // The main looper is idled after the click so work the option posts has run before
                // the caller reads the store.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    @Test
    public void choicesAreStoredShownAndReported() {
        FilterPanel panel = openDrawer();
        assertTrue(panel.isOpen());

        View countdown = row(activity.getString(R.string.Camera_Countdown_Speed));
        countdown.performClick();
        pick(activity.getString(R.string.Slow));
        // Choosing Slow stores 5 as the face countdown seconds, and the row's text2 then shows the
        // Slow label.
        assertEquals(5, SettingsStore.getCountDownSecFace(activity));
        assertEquals(activity.getString(R.string.Slow), ((TextView) countdown.findViewById(android.R.id.text2)).getText().toString());

        // the dock has manual exposure, so its switch stands in the exposure row's place
        ((android.widget.CompoundButton) ((ViewGroup) row(activity.getString(R.string.gw_manual))).getChildAt(1)).setChecked(true);
        // Checking the switch at child 1 of the row both sets manual mode and fires
        // onManualModeChanged, the only entry so far.
        assertTrue(GimbalModeUtil.isManualMode(activity));
        assertEquals("[manual]", heard.toString());

        View mute = row(activity.getString(R.string.Mute_Sound));
        assertNotNull(mute);
        ((android.widget.CompoundButton) ((ViewGroup) mute).getChildAt(1)).setChecked(true);
        assertTrue(SettingsStore.isShutterSound(activity));
        // The sound callback lands after manual, matching the order of the two switch changes.
        assertEquals("[manual, sound]", heard.toString());

        // A tap on R.c.ap is what closes the open panel.
        drawer.findViewById(R.c.ap).performClick();
        assertFalse(panel.isOpen());
    }

    @Test
    public void softwareFaceModeIsRefusedWithoutTheFaceLibrary() {
        boolean enabled = FaceUtil.isEnable;
        // The old flag value is saved first so the finally block can put it back.
        FaceUtil.isEnable = false;
        try {
            SettingsItemBuilder builder = new SettingsItemBuilder(new CameraParams.Builder(false).build(), new DockManager(activity));
            FaceModeListener listener = new FaceModeListener(builder, activity, null);
            // With the flag off, onOptionSelected(1) returns false, the FR_notSupport_sw toast is
            // the latest one and software face tracking stays off.
            assertFalse(listener.onOptionSelected(1));
            assertEquals(activity.getString(R.string.FR_notSupport_sw), ShadowToast.getTextOfLatestToast());
            assertFalse(CameraView.isSwFaceTracking(activity));
        } finally {
            // the flag is static: later tests in this class loader see the face library again
            FaceUtil.isEnable = enabled;
        }
    }
}
