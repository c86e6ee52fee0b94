/*
 * Turns Android's GestureDetector callbacks into calls on two optional listener interfaces.
 * GestureCallback receives down events, vertical swipes and long presses, while Callback receives
 * single taps, double taps and long presses. Either one or both may be set through the overloaded
 * setCallback, and a long press reaches both.
 */
package com.torrodor.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener
{
  private GestureCallback callback;
  private Callback tapCallback;
  
  public final void setCallback(GestureCallback gestureCallback)
  {
    this.callback = gestureCallback;
  }
  
  public final boolean onDown(MotionEvent e)
  {
	  if (this.callback != null) {
		  return this.callback.onDownEvent(e);
      }
      // With no swipe listener, the down event counts as handled only when a tap listener exists;
      // the detector reports this value as its result for the down event.
      return tapCallback != null;
  }

  /**
   * Taps for a screen that listens to taps rather than swipes.
   */
  public final void setCallback(Callback tapCallback)
  {
    this.tapCallback = tapCallback;
  }

  public final boolean onSingleTapConfirmed(MotionEvent e)
  {
    if (this.tapCallback != null) {
      this.tapCallback.onSingleTap();
    }
    return this.tapCallback != null;
  }

  public final boolean onDoubleTap(MotionEvent e)
  {
    if (this.tapCallback != null) {
      this.tapCallback.onDoubleTap();
    }
    return this.tapCallback != null;
  }
  
  public final boolean onFling(MotionEvent e1, MotionEvent eUp, float velocityX, float velocityY)
  {
    // Screen Y grows downward, so a positive delta means the finger moved up. Example: down at
    // y=600 and up at y=450 with velocityY=-300 gives a delta of 150 > 100 and a velocity of -300
    // < -200, which is a swipe up.
    float deltaY = e1.getY() - eUp.getY();
    if ((deltaY > 100.0F) && (velocityY < -200.0F))
    {
      if (this.callback != null) {
        this.callback.onSwipeUp();
      }
    }
    else if ((deltaY < -100.0F) && (velocityY > 200.0F) && 
      (this.callback != null)) {
      this.callback.onSwipeDown();
    }
    // Every fling is reported as handled, including flings that matched neither direction.
    return true;
  }
  
  public final void onLongPress(MotionEvent eDown)
  {
    if (this.callback != null) {
      this.callback.onLongPress2();
    }
    if (this.tapCallback != null) {
      this.tapCallback.onLongPress();
    }
  }
  
  public static interface Callback
  {
    void onSingleTap();

    void onDoubleTap();

    void onLongPress();
  }

  public static abstract interface GestureCallback
  {
	  abstract boolean onDownEvent(MotionEvent event);
    public abstract void onSwipeUp();
    
    public abstract void onSwipeDown();
    
    public abstract void onLongPress2();
  }
}
