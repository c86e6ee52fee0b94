/*
 * Follows the product chooser into the connect screen. DockSwitchActivity, with its pager on item
 * 0, starts Connect when confirm is tapped, and that same intent is then used to create Connect.
 * Creation must stop with a LinkageError raised under App.getDockClient, after which the test
 * checks that the dock image was already set.
 */
package com.torrodor.device;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.galnovio.wonderfiedock.gui.DockSwitchActivity;
import com.torrodor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void aDockProductOpensConnectWhichAsksForTheDockLink() {
        DockSwitchActivity choice = Robolectric.buildActivity(DockSwitchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DockSwitchActivity.class)).setup().get();
        ((ViewPager) choice.findViewById(com.galnovio.wonderfiedock.R.id.view_pager)).setCurrentItem(0);
        choice.findViewById(com.galnovio.wonderfiedock.R.id.btn_confirm).performClick();
        // Robolectric only records the started intent, so Connect is built from it explicitly
        // below.
        Intent intent = shadowOf(choice).getNextStartedActivity();
        assertEquals(Connect.class.getName(), intent.getComponent().getClassName());

        ActivityController<Connect> controller = Robolectric.buildActivity(Connect.class, intent);
        try {
            controller.create();
            // fail throws an AssertionError, which is not a LinkageError, so a creation that
            // succeeds falls through the catch and fails the test.
            fail("the dock link was made");
        } catch (LinkageError e) {
            // The BLE link's class stops there: its service UUIDs are blank.
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // Matching the stack trace ties the error to App.getDockClient, so a LinkageError
            // raised anywhere else still fails.
            assertTrue(trace.toString().contains("com.torrodor.application.App.getDockClient"));
        }
        // Up to there the screen is set for the chosen FieBot.
        ImageView dock = (ImageView) controller.get().findViewById(R.c.s);
        // The drawable is a BitmapDrawable, so its bitmap's source resource id is what identifies
        // allproj_device_dock.
        assertEquals(R.drawable.allproj_device_dock,
                shadowOf(((BitmapDrawable) dock.getDrawable()).getBitmap()).getCreatedFromResId());
    }
}
