/*
 * Places children left to right, wrapping to a new row when the next child plus its margins would
 * overrun the width. onMeasure sizes the layout from this wrapping against the width spec.
 * onLayout repeats the grouping against the real width, storing rows and their heights in two
 * lists it clears each pass, then positions the children. Children are top-aligned in their row,
 * and both passes skip GONE children.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Parallel lists filled by onLayout: rows.get(i) holds row i's views and rowHeights.get(i) its
     * tallest child height plus vertical margins.
     */
    private List<ArrayList<View>> rows = new ArrayList<ArrayList<View>>();
    private List<Integer> rowHeights = new ArrayList<Integer>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every child gets MarginLayoutParams, and checkLayoutParams rejects other kinds so the
     * converter below replaces them; this keeps the casts in onMeasure and onLayout valid.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();

        int width = getWidth();
        int padLeft = getPaddingLeft();
        int padTop = getPaddingTop();
        int padRight = getPaddingRight();

        // Store current col width to keep track if a view should wrap
        int rowWidth = padLeft + padRight;

        // Store row as a list of views for alignment
        int rowHeight = 0;
        ArrayList<View> row = new ArrayList<View>();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            // A child that does not fit closes the current row. If the very first child is too
            // wide, an empty row of height 0 is closed first, which moves nothing down.
            if ((childW + rowWidth + layoutParams.leftMargin + layoutParams.rightMargin) > width) {
                rowHeights.add(rowHeight);
                rows.add(row);
                rowWidth = padLeft + padRight;
                rowHeight = childH + layoutParams.topMargin + layoutParams.bottomMargin;
                row = new ArrayList<View>();
            }

            rowWidth += childW + layoutParams.leftMargin + layoutParams.rightMargin;
            rowHeight = Math.max(rowHeight, childH + layoutParams.topMargin + layoutParams.bottomMargin);
            row.add(child);
        }

        // The last row is never closed inside the loop.
        rowHeights.add(rowHeight);
        rows.add(row);

        int left = 0;
        int top = 0;

        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            row = rows.get(i);
            rowHeight = rowHeights.get(i);

            int rowViews = row.size();
            for (int j = 0; j < rowViews; j++) {
                View child = row.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();

                // left restarts at 0 for each row and padLeft is added per child; top grows by
                // each row's height.
                int childL = padLeft + left + layoutParams.leftMargin;
                int childT = padTop + top + layoutParams.topMargin;
                child.layout(childL, childT, childL + child.getMeasuredWidth(), childT + child.getMeasuredHeight());

                left += child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            }
            left = 0;
            top += rowHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode  = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();

        int currentRowHeight = 0;
        int currentRowWidth = width;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Children are measured with this layout's own specs, padding not subtracted.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            // Example: sizeWidth 300, no padding, children 120, 120, 120 wide with margins and 40,
            // 50, 30 tall. The first two make a row 240 wide and 50 tall. The third would reach
            // 360, so it starts a row 120 wide and 30 tall, and the result is 240 by 80.
            if ((currentRowWidth + childWidth) > sizeWidth) {
                width = Math.max(width, currentRowWidth);
                currentRowWidth = childWidth + getPaddingLeft() + getPaddingRight();
                height += currentRowHeight;
                currentRowHeight = childHeight;
            } else {
                currentRowWidth += childWidth;
                currentRowHeight = Math.max(currentRowHeight, childHeight);
            }

        }

        width = Math.max(width, currentRowWidth);
        height += currentRowHeight;

        // Only an EXACTLY spec replaces the computed size; AT_MOST does not clamp it, so a child
        // wider than the spec can make the reported width exceed sizeWidth.
        int measureWidth = widthMode == MeasureSpec.EXACTLY ?  sizeWidth : width;
        int measureHeight = heightMode == MeasureSpec.EXACTLY ? sizeHeight : height;

        setMeasuredDimension(measureWidth, measureHeight);
    }
}
