/*
 * A ListView that can measure tall enough to show every row and that consumes drag gestures, so
 * touch never scrolls it.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class FreezeListView extends ListView {
  private boolean expanded = true;

  private FreezeListView(Context context) {
    super(context);
  }

  public FreezeListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FreezeListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  private boolean isExpanded() {
    return expanded;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (expanded) {
      // Shifting by two keeps the size within the bits that MeasureSpec leaves after the mode;
      // with AT_MOST the list reports the full height of its rows.
      int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // 直接吞掉Move事件，列表不随之滚动
    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      // Each move is consumed without reaching ListView, while other actions still go to super, so
      // taps still reach the list.
      return true;
    }

    return super.onTouchEvent(ev);
  }

  public void setExpanded(boolean exanded) {
    this.expanded = exanded;
  }
}
