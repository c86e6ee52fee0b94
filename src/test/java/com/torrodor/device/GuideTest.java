/*
 * Runs the intro pager activity Guide: three pages, a hint view whose visibility follows the page,
 * and a hint tap whose result depends on the From extra. Started normally, the tap stores
 * FirstSkip in the TorroDor preferences, starts Connect and finishes. Started with From set to
 * InAppInfo, the tap only finishes.
 */
package com.torrodor.device;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.torrodor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void pagesTurnAndTheHintLeadsToConnect() {
        Guide guide = Robolectric.buildActivity(Guide.class,
                new Intent(RuntimeEnvironment.getApplication(), Guide.class)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        View hint = guide.findViewById(R.id.guide_hint);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page's view is already a child of the pager once setup returns, so its image
        // can be read directly.
        ImageView first = (ImageView) pager.getChildAt(0).findViewById(R.id.guide_page_image);
        assertNotNull(first.getDrawable());

        // The middle page hides the hint after two seconds; the last one shows it again.
        pager.setCurrentItem(1);
        // Moving the looper clock ahead two seconds lets the middle page's timed hide run.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        pager.setCurrentItem(2);
        // The last page shows the hint without a delay, so a plain idle is enough.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(2, pager.getCurrentItem());

        hint.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(Connect.class.getName(), next.getComponent().getClassName());
        // The tap also stores FirstSkip true in the TorroDor preferences before finishing.
        assertTrue(guide.getSharedPreferences("TorroDor", 0).getBoolean("FirstSkip", false));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void openedFromTheAppTheHintJustCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Guide.class).putExtra("From", "InAppInfo");
        Guide guide = Robolectric.buildActivity(Guide.class, intent).setup().get();
        guide.findViewById(R.id.guide_hint).performClick();
        assertTrue(guide.isFinishing());
        // With From set to InAppInfo no next activity is started; the tap only finishes the guide.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
