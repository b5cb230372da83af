/*
 * A ListView that, unless its height is given exactly, measures its rows itself so that it can
 * grow to fit its content. It registers itself as its own scroll and touch listener in the
 * constructor, and both callbacks test scrollMode together with the adapter's row count.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView implements View.OnTouchListener,AbsListView.OnScrollListener{

  private int scrollMode = -1;
  
  public NestedListView(Context context, AttributeSet attrs){
    super(context, attrs);
    setOnScrollListener(this);
    setOnTouchListener(this);
  }
  
  /**
   * Caps how many rows onMeasure measures; only lists longer than this pass the row-count test in
   * onScroll and onTouch.
   */
  private static final int MAX_ITEMS = 99;
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int mode = MeasureSpec.getMode(heightMeasureSpec);
    int height = 0;
    int size = MeasureSpec.getSize(heightMeasureSpec);
    // For UNSPECIFIED or AT_MOST the height is the sum of the measured rows, up to MAX_ITEMS, plus
    // one divider per counted row; e.g. 3 rows of 40px with 1px dividers give 123. A missing or
    // empty adapter gives 0.
    if(mode != MeasureSpec.EXACTLY){
      ListAdapter adapter = getAdapter();
      if(adapter != null && !adapter.isEmpty()){
        int length  = adapter.getCount();
        for(int i=0 ;i < length && i < MAX_ITEMS;i++){
          View view  = adapter.getView(i, null, this);
          if(view instanceof ViewGroup){
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 
                AbsListView.LayoutParams.WRAP_CONTENT));
          }
          view.measure(widthMeasureSpec, heightMeasureSpec);
          height += view.getMeasuredHeight();
        }
        height += (length > MAX_ITEMS?MAX_ITEMS:length) * getDividerHeight();
      }
      // Under AT_MOST the summed height is clipped to the size the parent allows.
      if(mode == MeasureSpec.AT_MOST){
        if(height>size && height >size){
          height = size;
        }
      }
    }else{
      // EXACTLY keeps the height ListView itself measured.
      height = getMeasuredHeight();
    }
    setMeasuredDimension(getMeasuredWidth(), height);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    // Scrolls by -1 pixel only when the adapter holds more than MAX_ITEMS rows and scrollMode
    // equals the fling state; onTouch scrolls +1 pixel under the same test.
    if(getAdapter()!=null && getAdapter().getCount()>MAX_ITEMS && scrollMode == ListView.OnScrollListener.SCROLL_STATE_FLING){
      scrollBy(0, -1);
    }
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if(getAdapter()!=null && getAdapter().getCount()>MAX_ITEMS && scrollMode == ListView.OnScrollListener.SCROLL_STATE_FLING){
      scrollBy(0,1);
    }
    return false; //in order to retain the click listener Android.
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }
}
