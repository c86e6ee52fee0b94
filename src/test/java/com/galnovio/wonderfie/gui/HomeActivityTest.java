/*
 * Checks app startup and the home screen's navigation. It verifies that the application object is
 * WFApp, with settings loaded and the image loader ready. It then checks that the home buttons
 * start the background change screen and the photo picker, and that the picked file's path is
 * passed on to EditActivity.
 */
package com.galnovio.wonderfie.gui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.photo.gui.PhotoSelectActivity;
import com.galnovio.wonderfiebasic.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherStartsThroughWFAppAndShowsHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WFApp);
        // WFApp.getInstance must return the very application object Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), WFApp.getInstance());
        // WFApp.onCreate read the shipped settings and set up the image loader.
        assertNotNull(ConfigStore.getInstance().getNode("Trigger"));
        assertTrue(ImageLoader.getInstance().isInited());

        // The R used here is the one imported from com.galnovio.wonderfiebasic, so the home screen
        // ids come from that package.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Wonderfie", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
        // ActivityTracker must report the home screen as the top activity once it is set up.
        assertSame(home, ActivityTracker.getTopActivity());
    }

    @Test
    public void homeOpensChangeBackgroundAndThePickedPhotoInTheEditor() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.home_change_bg).performClick();
        assertEquals(ChangeBackgroundActiviy.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.home_edit).performClick();
        // The edit button does not open the editor directly; it first starts PhotoSelectActivity
        // for a result.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        // An OK result with a "filepath" extra must start EditActivity with that same path.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filepath", "/photos/beach.jpg"));
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/photos/beach.jpg", edit.getStringExtra("filepath"));
    }
}
