/*
 * Checks the product-choice screen reached from the home screen's dock entry. The screen shows a
 * three-page pager with matching dots and an indicator strip. Confirming a product launches that
 * product's screen, named by class, and records the product in DockManager's model list. The
 * screen reopens on the product last moved to the front. Every step shares DockManager's singleton
 * state, so the order of confirmations decides the list checked at the end.
 */
package com.galnovio.wonderfiedock.gui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.galnovio.wonderfie.gui.HomeActivity;
import com.galnovio.wonderfie.view.DotView;
import com.galnovio.wonderfiebasic.R;
import com.galnovio.wonderfiedock.dock.DockManager;
import com.torrodor.bluetooth2.ProductCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DockSwitchActivityTest {

    @Test
    public void homeOpensTheProductChoiceAndConfirmLaunchesTheChosenProduct() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_dock).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Confirms the home button targets DockSwitchActivity before the intent is reused to build
        // it.
        assertEquals(DockSwitchActivity.class.getName(), intent.getComponent().getClassName());

        DockSwitchActivity activity = Robolectric.buildActivity(DockSwitchActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(com.galnovio.wonderfiedock.R.id.view_pager);
        DotView dots = (DotView) activity.findViewById(com.galnovio.wonderfiedock.R.id.dot_view);
        // Pager pages, dots and strip indicators each number 3, one per product; page 0 is fiebot,
        // page 1 stick and page 2 shutter, as the later confirmations and reopening show.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());

        // Tapping the first dot, then picking the third product by turning the pager.
        dots.getChildAt(0).performClick();
        // A dot tap followed by a pager move: after idling, the current dot and the selected strip
        // indicator follow the pager's page 2, not the tapped dot.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, dots.getCurrentDot());
        LinearLayout strip = (LinearLayout) activity.findViewById(com.galnovio.wonderfiedock.R.id.indicator_layout);
        assertEquals(3, strip.getChildCount());
        assertTrue(strip.getChildAt(2).isSelected());

        pager.setCurrentItem(0);
        // Confirming page 0 records fiebot as the only model, starts the device connect screen and
        // stores "Fiebot" as the chosen product.
        activity.findViewById(com.galnovio.wonderfiedock.R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList("fiebot"), DockManager.getInstance().getMyModels());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.torrodor.device.Connect", next.getComponent().getClassName());
        assertEquals("Fiebot", ProductCatalog.getChoiceProduct(activity));
        // The support check accepts a Fiebot dock name and rejects a stick name.
        assertTrue(ProductCatalog.isSupported("FieBot-Dock2L"));
        assertTrue(!ProductCatalog.isSupported("Stick-Robot"));

        // The shutter product opens the camera screen that needs no device.
        pager.setCurrentItem(2);
        // Confirming page 2 also records shutter ahead of fiebot in the model list, as the final
        // assertion shows.
        activity.findViewById(com.galnovio.wonderfiedock.R.id.btn_confirm).performClick();
        assertEquals("com.torrodor.shutter.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The next visit opens on the product chosen last.
        DockManager.getInstance().moveToFront("stick");
        // The first intent is reused to build a fresh screen. It opens on page 1 because stick was
        // moved to the front, and the list reads newest first: stick, shutter, fiebot.
        DockSwitchActivity again = Robolectric.buildActivity(DockSwitchActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) again.findViewById(com.galnovio.wonderfiedock.R.id.view_pager)).getCurrentItem());
        assertEquals(Arrays.asList("stick", "shutter", "fiebot"), DockManager.getInstance().getMyModels());
    }
}
