package com.galnovio.wonderfie.gui;

import android.widget.TextView;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfiebasic.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherStartsThroughWFAppAndShowsHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WFApp);
        assertSame(RuntimeEnvironment.getApplication(), WFApp.getInstance());
        // WFApp.onCreate read the shipped settings and set up the image loader.
        assertNotNull(ConfigStore.getInstance().getNode("Trigger"));
        assertTrue(ImageLoader.getInstance().isInited());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Wonderfie", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
        assertSame(home, ActivityTracker.getTopActivity());
    }
}
