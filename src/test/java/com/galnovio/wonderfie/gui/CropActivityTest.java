package com.galnovio.wonderfie.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.galnovio.graphlibray.GraphLib;
import com.galnovio.wonderfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @Test
    public void lassoAroundASubjectOnAPlainBackgroundCutsOutTheSubject() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(230, 230, 225));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(30, 60, 170));
        canvas.drawCircle(100, 75, 40, paint);
        GraphLib.getInstance().setBitmap(picture);

        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Rect rect = crop.grabCutView.getViewRect();
        float k = rect.width() / 200f;
        float[][] lasso = {{40, 20}, {100, 20}, {160, 20}, {160, 75}, {160, 130}, {100, 130}, {40, 130}, {40, 75}, {40, 22}};
        long t = 0;
        for (int i = 0; i < lasso.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == lasso.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            crop.grabCutView.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, action,
                    rect.left + lasso[i][0] * k, rect.top + lasso[i][1] * k, 0));
        }
        long end = System.currentTimeMillis() + 20000;
        while (!crop.grabCutView.isDirty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(crop.grabCutView.isDirty());

        crop.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cut = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("filePath"));
        // The cut-out is the circle's box: opaque subject colour inside, transparent corners.
        assertTrue(Math.abs(cut.getWidth() - 81) <= 6 && Math.abs(cut.getHeight() - 81) <= 6);
        int centre = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        assertEquals(255, Color.alpha(centre));
        assertTrue(Color.blue(centre) > 150 && Color.red(centre) < 60);
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
    }
}
