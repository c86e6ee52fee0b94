/*
 * Tests GimbalStatusHelper's manual camera panel, built in a plain container over a CameraView. In
 * setUp its shadowed camera is given exposure, white-balance and ISO ranges. Each test sets manual
 * mode through GimbalModeUtil, calls refresh and opens the panel. It then taps rows and the option
 * entries the panel lists, and reads back the camera parameters, the row labels and the saved
 * exposure. click and clickOption idle the main looper after each tap so posted updates are
 * applied before the next check.
 */
package com.torrodor.control;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrodor.camera.CameraView;
import com.torrodor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * Manual exposure, ISO and white balance on the shadowed camera, through the panel's own rows.
 */
@RunWith(RobolectricTestRunner.class)
public class GimbalStatusHelperTest {
    private Activity activity;
    private FrameLayout container;
    private CameraView cameraView;
    private GimbalStatusHelper helper;

    @Before
    public void setUp() {
        // Only a back camera at id 0 is registered, so Camera.open(0) below has a camera to
        // return.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        cameraView = new CameraView(activity);
        // The view is never added to the layout; the helper only reaches the camera through the
        // view's camera field.
        cameraView.camera = Camera.open(0);
        Camera.Parameters params = cameraView.camera.getParameters();
        // Range −2 to +2 with a 0.5 step; the panel lists five exposure options for it, and "+1"
        // maps to index 1 / 0.5 = 2.
        params.set("min-exposure-compensation", "-2");
        params.set("max-exposure-compensation", "2");
        params.set("exposure-compensation-step", "0.5");
        params.set("exposure-compensation", "0");
        params.set("whitebalance-values", "auto,daylight,cloudy-daylight");
        params.set("whitebalance", "auto");
        params.set("iso-values", "auto,100,200");
        params.set("iso", "auto");
        cameraView.camera.setParameters(params);
        helper = new GimbalStatusHelper(activity, container, cameraView);
    }

    private void click(int id) {
        container.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Looks for a child whose android.R.id.title text equals label exactly, taps it and idles;
     * fails the test if none matches.
     */
    private void clickOption(String label) {
        ViewGroup options = container.findViewById(R.c.bs);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            if (label.equals(((TextView) option.findViewById(android.R.id.title)).getText().toString())) {
                option.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    @Test
    public void manualChoicesReachTheCameraAndResetRestoresIt() {
        // Manual mode is saved before refresh so the panel reflects it when opened.
        GimbalModeUtil.setManualMode(activity, true);
        helper.refresh();
        click(R.c.aF);
        click(R.c.bo);
        // Five options appear for the −2 to +2 range set in setUp.
        assertEquals(5, ((ViewGroup) container.findViewById(R.c.bs)).getChildCount());
        clickOption("+1");
        // The value is applied to the camera, shown as "+1" on the row label and saved for camera
        // 0 as index 2.
        assertEquals(2, cameraView.camera.getParameters().getExposureCompensation());
        assertEquals("+1", ((TextView) container.findViewById(R.c.cO)).getText().toString());
        assertEquals(2, GimbalModeUtil.getSavedExposure(activity, 0));

        click(R.c.bt);
        // The white-balance option is found by its string-resource label, and it sets the camera
        // value "daylight".
        clickOption(activity.getString(R.string.gw_manual_wb_daylight));
        assertEquals("daylight", cameraView.camera.getParameters().getWhiteBalance());
        click(R.c.bq);
        clickOption("200");
        assertEquals("200", cameraView.camera.getParameters().get("iso"));

        // reset: manual mode off, the camera's own values back, panel closed
        click(R.c.dy);
        // Reset turns manual mode off and puts back the camera's original values: exposure 0,
        // white balance auto, ISO auto.
        assertEquals(false, GimbalModeUtil.isManualMode(activity));
        assertEquals(0, cameraView.camera.getParameters().getExposureCompensation());
        assertEquals("auto", cameraView.camera.getParameters().getWhiteBalance());
        assertEquals("auto", cameraView.camera.getParameters().get("iso"));
        // Child 0 is the panel the helper placed in the container, which was empty before; GONE
        // means it closed.
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
    }

    @Test
    public void aRowTappedTwiceClosesItsOptionsAndAnExposurelessCameraKeepsTheRowOff() {
        // Minimum and maximum both 0 leave no exposure range, so the exposure row is disabled and
        // its label reads AUTO.
        Camera.Parameters params = cameraView.camera.getParameters();
        params.set("min-exposure-compensation", "0");
        params.set("max-exposure-compensation", "0");
        cameraView.camera.setParameters(params);
        GimbalModeUtil.setManualMode(activity, true);
        helper.refresh();
        click(R.c.aF);
        assertEquals(false, container.findViewById(R.c.bo).isEnabled());
        assertEquals("AUTO", ((TextView) container.findViewById(R.c.cO)).getText().toString());
        // The first tap on the ISO row shows its options area; the second tap on the same row
        // hides it.
        click(R.c.bq);
        assertEquals(View.VISIBLE, container.findViewById(R.c.O).getVisibility());
        click(R.c.bq);
        assertEquals(View.GONE, container.findViewById(R.c.O).getVisibility());
    }

    @Test
    public void thePanelOpensBeforeTheCameraDoes() {
        // With no camera yet, refresh and opening the panel must not fail; the white-balance row
        // is disabled and its label reads AUTO.
        cameraView.camera = null;
        helper.refresh();
        click(R.c.aF);
        assertEquals(false, container.findViewById(R.c.bt).isEnabled());
        assertEquals("AUTO", ((TextView) container.findViewById(R.c.cZ)).getText().toString());
    }
}
