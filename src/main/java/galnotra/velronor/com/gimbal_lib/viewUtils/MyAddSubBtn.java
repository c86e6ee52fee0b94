/*
 * A button that calls a listener every 150 ms while held, until the finger lifts or the gesture is
 * cancelled. A touch-down sets the repeating flag and starts an AsyncTask whose background loop
 * publishes progress each interval. Each progress update calls the listener on the UI thread. Up
 * or cancel clears the flag, which ends the loop after its current sleep.
 */
package galnotra.velronor.com.gimbal_lib.viewUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class MyAddSubBtn extends Button {
    private boolean repeating = false;
    private RepeatListener repeatListener;
    private boolean pressed = false;
    private int intervalMs;

    // Fires the listener repeatedly while the button is held down
    final class RepeatTask
            extends AsyncTask<Object, Integer, Object> {

        @Override
        protected final Object doInBackground(final Object[] params) {
            while (repeating) {
                publishProgress(0);
                try {
                    Thread.sleep(intervalMs);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
        }

        @Override
        protected final void onProgressUpdate(final Integer[] values) {
            repeatListener.onRepeat();
        }
    }

    public MyAddSubBtn(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnRepeatListener(final RepeatListener l) {
        repeatListener = l;
        // The interval is assigned only here, as 300 / 2 = 150 ms, so a listener must be set
        // before pressing.
        intervalMs = 300 / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            repeating = true;
            pressed = true;
            new MyAddSubBtn.RepeatTask().execute();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            repeating = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            repeating = false;
        }
        // Passing the event on keeps normal press feedback and click handling.
        return super.onTouchEvent(event);
    }

    public interface RepeatListener {
        void onRepeat();
    }
}
