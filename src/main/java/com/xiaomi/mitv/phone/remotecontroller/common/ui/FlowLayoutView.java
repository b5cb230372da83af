/*
 * Places children left to right and wraps to a new row when the next child would pass the right
 * padding edge. onMeasure measures every visible child against the available width, works out the
 * row height and the total height, and stores the row height in lineHeight. onLayout reuses that
 * value, so layout depends on a measure having run first. Children must carry FlowLayoutParams,
 * whose spacing adds a gap after each child and below each row.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayoutView extends ViewGroup {

  /**
   * The tallest child plus its vertical spacing, taken across all children rather than per row;
   * onLayout advances every row by this one height.
   */
  private int lineHeight;

  public FlowLayoutView(Context context) {
    super(context);
  }

  public FlowLayoutView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected boolean checkLayoutParams(LayoutParams p) {
    // Only FlowLayoutParams are accepted, so onLayout and onMeasure can cast without checking.
    return p instanceof FlowLayoutParams;
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    // XML attributes are ignored; inflated children get the default params with spacing 1.
    return generateDefaultLayoutParams();
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new FlowLayoutParams();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    int width = r - l - getPaddingRight();

    int x = getPaddingLeft();
    int y = getPaddingTop();

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        int childw = child.getMeasuredWidth();
        int childh = child.getMeasuredHeight();
        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

        // Same wrap test as onMeasure: the child's right edge is compared with the width minus the
        // right padding.
        if (x + childw > width) {
          x = getPaddingLeft();
          y += lineHeight;
        }

        child.layout(x, y, x + childw, y + childh);
        x += lp.horizontalSpacing + childw;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A bounded width is expected, because children are measured AT_MOST that width and wrapping
    // needs a limit.
    assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);

    int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

    int count = getChildCount();

    int x = getPaddingLeft();
    int y = getPaddingTop();

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int childHeightMeasureSpec;
    if (heightMode == MeasureSpec.AT_MOST) {
      childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
    } else {
      // Children get the available height as an AT_MOST limit when the parent passes AT_MOST, and
      // no limit otherwise.
      childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    int thisLineHeight = 0;
    int padding = 0;
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

        // Sizes in the layout params are ignored; each child is measured AT_MOST the inner width.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        int childw = child.getMeasuredWidth();
        // thisLineHeight is never reset when a row wraps, so it is the running maximum over all
        // children.
        thisLineHeight = Math.max(thisLineHeight, child.getMeasuredHeight() + lp.verticalSpacing);

        if (x + childw > widthSize + getPaddingLeft()) {
          x = getPaddingLeft();
          y += thisLineHeight;
          // Keeps the vertical spacing of the child that started the last row; it is subtracted
          // from the final height so the bottom row has no trailing gap.
          padding = lp.verticalSpacing;
        }
        x += childw + lp.horizontalSpacing;
      }
    }

    lineHeight = thisLineHeight;

    int width = widthSize + getPaddingLeft() + getPaddingRight();
    int height = 0;

    /* 按照实际高度布局 */

    if (heightMode == MeasureSpec.UNSPECIFIED) {
      // Example with no top padding: two rows of 40-pixel children with spacing 1 give a line
      // height of 41 and a y of 41 after the wrap, so the height is 82, minus 1 for the spacing,
      // which is 81.
      height = y + thisLineHeight;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      if (y + thisLineHeight < heightSize) {
        height = y + thisLineHeight;
      } else {
        height = heightSize;
      }
    } else if (heightMode == MeasureSpec.EXACTLY) {
      height = MeasureSpec.getSize(heightMeasureSpec);
      // An exact height is used as given, with no spacing trimmed.
      padding = 0;
    }

    /* 固定高度,多余部分切除 */
    setMeasuredDimension(width, height - padding );
  }

  public static final class FlowLayoutParams extends ViewGroup.LayoutParams {
    public final int horizontalSpacing;

    public final int verticalSpacing;

    /**
     * onMeasure never reads these zero sizes; children are measured only by the specs it builds.
     */
    public FlowLayoutParams() {
      super(0, 0);

      this.horizontalSpacing = 1;
      this.verticalSpacing = 1;
    }

    public FlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
      super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      this.horizontalSpacing = horizontalSpacing;
      this.verticalSpacing = verticalSpacing;
    }
  }
}
