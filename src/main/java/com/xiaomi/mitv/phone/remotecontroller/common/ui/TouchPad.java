/*
 * Turns a tap on the pad into one of the TouchPadListener key codes. On touch down the pad's
 * center is cached. On release the point is tested against a center square, then left, right, top
 * and bottom bands, and the first match is passed to onClick. Every event is consumed, and center
 * detection stays off until setCenterClickable(true).
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evlerio.airkan.common.AirkanLog;

public class TouchPad extends AbstractPad {
  private static final String TAG = "TouchPad";

  public TouchPad(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The listener is attached in the constructor, so a pad inflated from XML reacts without
    // further setup.
    attachTouchListener();
  }

  public interface TouchPadListener {
    int KEY_UNKNOWN = -1;
    int KEY_NONE = 0;
    int KEY_RIGHT = 1;
    int KEY_BOTTOM = 2;
    int KEY_LEFT = 3;
    int KEY_CENTER = 4;

    void onClick(int key);
  }

  private boolean centerClickable = false;
  /**
   * Divisor of the pad width that gives the center square's side; 0 turns center detection off.
   */
  private int centerRegionFactor = 10;
  private TouchPadListener touchPadListener;
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    private boolean enabled = true;
    private int centerX;
    private int centerY;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
      // Cache the pad center on touch down
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // The center is taken from the view's size at touch down, so a resize between down and up
        // is not seen.
        int w = TouchPad.this.getWidth();
        int h = TouchPad.this.getHeight();
        centerX = w / 2;
        centerY = h / 2;
      }

      if (event.getAction() == MotionEvent.ACTION_UP && enabled) {
        // A listener must be set before the first release, since onClick is called on it directly.
        TouchPadListener listener = touchPadListener;
        float x = event.getX();
        float y = event.getY();
        int key = TouchPadListener.KEY_NONE;

        // Center is tested first and wins over the bands. With width 400 and factor 10, limit is
        // 40, so a tap counts as center only when x is strictly between 180 and 220.
        if (isCenterClick(x, y)) {
          key = TouchPadListener.KEY_CENTER;
        } else if (isLeftRegion(x, y)) {
          key = TouchPadListener.KEY_LEFT;
        } else if (isRightRegion(x, y)) {
          key = TouchPadListener.KEY_RIGHT;
        } else if (isTopRegion(x, y)) {
          key = TouchPadListener.KEY_NONE;
        } else if (isBottomRegion(x, y)) {
          key = TouchPadListener.KEY_BOTTOM;
        } else {
          AirkanLog.logError(TAG, "unknow:  x: " +  x + " y: " + y);
          key = TouchPadListener.KEY_UNKNOWN;
        }

        listener.onClick(key);
      }

      // Returning true consumes every event, including moves and cancels.
      return true;
    }

    private boolean isCenterClick(float x, float y) {
      if (centerClickable) {
        if (centerRegionFactor != 0) {
          int w = getWidth();
          int limit = w / centerRegionFactor;

          if (x > centerX - limit / 2 && x < centerX + limit / 2 && y > centerY - limit / 2 && y < centerY + limit / 2) {
            return true;
          }
        }
      }

      return false;
    }

    private boolean isLeftRegion(float x, float y) {
      // With height 800, centerY is 400, so the left band needs y strictly between 200 and 600.
      // Corner taps match no band and are reported as KEY_UNKNOWN.
      return x < centerX / 2 && y < centerY * 1.5 && y > centerY / 2;
    }

    private boolean isRightRegion(float x, float y) {
      return x > centerX * 1.5 && y < centerY * 1.5 && y > centerY / 2;
    }

    private boolean isTopRegion(float x, float y) {
      return y < centerY / 2 && x > centerX / 2 && x < centerX * 1.5;
    }

    private boolean isBottomRegion(float x, float y) {
      return y > centerY * 1.5 && x > centerX / 2 && x < centerX * 1.5;
    }
  };

  private void attachTouchListener() {
    setOnTouchListener(touchListener);
  }

  @Override
  protected final void onViewsInflated() {
  }

  public void setCenterClickable(boolean b) {
    centerClickable = b;
  }

  public void setCenterRegionFactor(int factor) {
    centerRegionFactor = factor;
  }

  public void setOnTouchPadListener(TouchPadListener listener) {
    touchPadListener = listener;
  }
}
