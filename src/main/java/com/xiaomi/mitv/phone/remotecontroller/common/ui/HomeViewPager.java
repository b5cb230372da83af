/*
 * Stops this pager from intercepting touches while it shows its second page and an inner pager is
 * attached. This happens when the inner pager is past its first page, or when it is on its first
 * page and the finger moves mostly leftward. In every other case, interception follows the base
 * ViewPager.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

public class HomeViewPager extends ViewPager {
  /**
   * Sentinel meaning that no position has been recorded yet.
   */
  private float lastX = -Integer.MAX_VALUE;
  private float lastY = -Integer.MAX_VALUE;
  private boolean interceptBlocked = false;
  private ViewPagerEx rightPager = null;
  public static final String CLASS_NAME = HomeViewPager.class.getCanonicalName();
  
  private HomeViewPager(Context context) {
    super(context);
  }
  
  public HomeViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (getCurrentItem() == 1 && rightPager != null) {
      if (rightPager.getCurrentItem() == 0) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            lastX = event.getRawX();
            lastY = event.getRawY();
            break;
  
          case MotionEvent.ACTION_MOVE:
            float currentX = event.getRawX();
            float currentY = event.getRawY(); 
            float dX = Math.abs(currentX - lastX);
            float dY = Math.abs(currentY - lastY);
  
            // A move whose squared distance from the last recorded point is under 2 is skipped
            // without updating that point, so tiny moves add up.
            if (Math.pow(dX, 2) + Math.pow(dY, 2) < 2) {
              break;
            }
  
            if (lastX != -Integer.MAX_VALUE && lastY != -Integer.MAX_VALUE) {
              // 左上为原点
              double arctan = Math.atan(dY / dX);
              // dX and dY are absolute values, so the angle lies between 0 and pi/2; below pi/4
              // the move is more horizontal than vertical. Example: dX 10 and dY 3 give about
              // 0.29, which counts as horizontal; dX 0 gives an infinite ratio and an angle of
              // pi/2, which counts as vertical.
              if (arctan > - Math.PI / 4 && arctan < Math.PI / 4) {
                // 向左或不动时阻塞
                interceptBlocked = (currentX <= lastX); 
              }
            }
  
            lastX = currentX;
            lastY = currentY;
  
            break;
        }
        // The flag persists across events and gestures until a rightward horizontal move clears
        // it.
        if (interceptBlocked) {
          // 阻塞父ViewPager事件截取
          return false;
        }
      } else {
        // The inner pager is past its first page, so every event here is left to it.
        interceptBlocked = true;
        return false;
      }
    }
    
    return super.onInterceptTouchEvent(event);
  }
  
  public void setRightPagerChild(ViewPagerEx rightPager) {
    this.rightPager = rightPager;
  }
}
