/*
 * Exercises the change-background screen under Robolectric with native graphics. The tests cover
 * cutting a subject out through CropActivity and composing it on the scene, saving with the panel
 * open, the font strip after a pause, drawing after a save, and picking a scene served by a local
 * test backend. The shared save helper presses the save menu item, polls for the preview it starts
 * and decodes the file named in the preview's "filepath" extra. Pixel checks compare colours with
 * a tolerance, since scaling and blending shift them.
 */
package com.galnovio.wonderfie.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.graphlibray.GraphLib;
import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.member.MemberTestBackend;
import com.galnovio.wonderfie.photo.gui.PhotoPreviewActivity;
import com.galnovio.wonderfie.source.scene.SceneShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeBackgroundTest {

    private static boolean near(int color, int r, int g, int b) {
        // Each channel must be within 29 of the target; for example, (40, 75, 190) is near (30,
        // 60, 170).
        return Math.abs(Color.red(color) - r) < 30 && Math.abs(Color.green(color) - g) < 30
                && Math.abs(Color.blue(color) - b) < 30;
    }

    @Test
    public void cutOutSubjectIsComposedOnTheSceneAndSaved() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(230, 230, 225));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(30, 60, 170));
        canvas.drawCircle(100, 75, 40, paint);
        // The picture reaches the screen through the shared GraphLib instance rather than an
        // intent, so it must be set before the screen is built.
        GraphLib.getInstance().setBitmap(picture);
        ChangeBackgroundActiviy screen = Robolectric.buildActivity(ChangeBackgroundActiviy.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Cut out: the photo goes to CropActivity, a lasso around the subject cuts it out.
        screen.findViewById(R.id.l).performClick();
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        ShadowLooper.idleMainLooper();
        Rect rect = crop.grabCutView.getViewRect();
        // The lasso is given in picture pixels. k scales them to the picture as the view shows it,
        // whose width spans the picture's 200 pixels.
        float k = rect.width() / 200f;
        // A rectangle around the blue circle (centre 100, 75, radius 40). Its last point comes
        // back almost to the first, which closes the loop.
        float[][] lasso = {{40, 20}, {160, 20}, {160, 130}, {40, 130}, {40, 22}};
        for (int i = 0; i < lasso.length; i++) {
            // Down at the first point, up at the last and moves in between, each 10 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == lasso.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            crop.grabCutView.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action,
                    rect.left + lasso[i][0] * k, rect.top + lasso[i][1] * k, 0));
        }
        long end = System.currentTimeMillis() + 20000;
        // The cut runs in the background, so the test polls for up to 20 seconds until the view is
        // marked dirty.
        while (!crop.grabCutView.isDirty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        crop.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Save: the canvas (scene and cut-out) is written and the preview opens on it.
        Bitmap saved = save(screen);
        int w = saved.getWidth();
        int h = saved.getHeight();
        // The subject sits in the middle, filling the width; the default scene (sky over grass)
        // shows above it and in the cut-out's corners, where the photo's plain background was.
        assertTrue(near(saved.getPixel(w / 2, h / 2), 30, 60, 170));
        assertTrue(near(saved.getPixel(w / 2, 3), 120, 180, 240));
        // Four pixels in from the left, and four below where a w-wide square centred on the middle
        // would begin. With w 400 and h 600 that is (4, 104). Sky or grass both count, since the
        // point may fall on either part of the scene.
        int corner = saved.getPixel(4, h / 2 - w / 2 + 4);
        assertTrue(near(corner, 120, 180, 240) || near(corner, 70, 160, 70));
    }

    private static Bitmap save(ChangeBackgroundActiviy screen) throws Exception {
        // Earlier started activities are cleared so the poll below sees only the one this save
        // starts.
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(screen).clickMenuItem(R.id.a);
        Intent preview = null;
        long end = System.currentTimeMillis() + 20000;
        // The preview starts only after the save finishes in the background, so the poll idles the
        // looper every 50 ms for up to 20 seconds.
        while (preview == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            preview = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(preview);
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        return BitmapFactory.decodeFile(preview.getStringExtra("filepath"));
    }

    @Test
    public void savedWithItsPanelOpenTheCanvasKeepsItsFullSize() throws Exception {
        ChangeBackgroundActiviy screen = Robolectric.buildActivity(ChangeBackgroundActiviy.class).setup().get();
        ShadowLooper.idleMainLooper();
        View canvas = screen.findViewById(R.id.aJ);
        // The Background tab, open as the screen opens, closes its panel and opens it again.
        screen.findViewById(R.id.e).performClick();
        ShadowLooper.idleMainLooper();
        String full = canvas.getWidth() + "x" + canvas.getHeight();
        screen.findViewById(R.id.e).performClick();
        ShadowLooper.idleMainLooper();
        // The panel must be open again, and the saved image must still match the size measured
        // with it closed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.aL).getVisibility());
        Bitmap saved = save(screen);
        assertEquals(full, saved.getWidth() + "x" + saved.getHeight());
    }

    @Test
    public void afterAPauseTheFontStripStillShowsEachFontInItsFace() {
        ActivityController<ChangeBackgroundActiviy> controller = Robolectric.buildActivity(ChangeBackgroundActiviy.class).setup();
        ChangeBackgroundActiviy screen = controller.get();
        screen.findViewById(com.galnovio.wonderfiegraph.R.c.H).performClick();
        ShadowLooper.idleMainLooper();
        // Pause and resume must leave FontListAdapter's shared pause flag cleared, because a row
        // built while it is set keeps the default face.
        controller.pause().resume();
        // Row 1 is built straight from the adapter and must carry the serif face.
        TextView serif = (TextView) screen.fontAdapter.getView(1, null, screen.fontList);
        assertEquals(Typeface.create("serif", Typeface.NORMAL), serif.getTypeface());
    }

    @Test
    public void afterSavingToThePreviewTheScreenStillDrawsItsScene() throws Exception {
        ChangeBackgroundActiviy screen = Robolectric.buildActivity(ChangeBackgroundActiviy.class).setup().get();
        ShadowLooper.idleMainLooper();
        save(screen);
        // The screen stays open under the preview; coming back draws the scene again.
        View content = screen.findViewById(android.R.id.content);
        // Drawing the whole content into a bitmap must not fail once the preview has opened over
        // the screen.
        content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theMoreCellListsAServedSceneAndPickingItMakesItTheBackground() throws Exception {
        // A local backend serves the scene list and images. It is stopped in finally so it does
        // not outlive the test.
        BookBackend backend = BookBackend.start();
        try {
            int seq = backend.addScene("Meadow");
            ChangeBackgroundActiviy screen = Robolectric.buildActivity(ChangeBackgroundActiviy.class).setup().get();
            ShadowLooper.idleMainLooper();
            ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.as)).getChildAt(0)).getChildAt(0).performClick();
            // Clicking the first child of the first cell in R.id.as must start the scene shop for
            // a result.
            Intent shopIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
            final SceneShopActivity shop = Robolectric.buildActivity(SceneShopActivity.class, shopIntent).setup().get();
            final ListView list = (ListView) shop.findViewById(R.id.scene_list);
            // The list fills in only after the backend answers, so the test waits for at least one
            // item.
            MemberTestBackend.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter().getCount() > 0;
                }
            });
            assertEquals("Meadow", list.getAdapter().getItem(0));
            list.performItemClick(null, 0, 0);
            MemberTestBackend.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shop.isFinishing();
                }
            });
            assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
            // The shop's answer goes back to the screen as its onActivityResult would receive it.
            shadowOf(screen).receiveResult(shopIntent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
            ShadowLooper.idleMainLooper();

            byte[] served = backend.getServer().getFile("scenes/" + seq + ".png");
            // The served image's colour at (5, 5) is the colour the centre of the background view
            // R.id.U must come near.
            int color = BitmapFactory.decodeByteArray(served, 0, served.length).getPixel(5, 5);
            Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.U)).getDrawable()).getBitmap();
            assertTrue(near(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), Color.red(color), Color.green(color), Color.blue(color)));
        } finally {
            backend.stop();
        }
    }
}
