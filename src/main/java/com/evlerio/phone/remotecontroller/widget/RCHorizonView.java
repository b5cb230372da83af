/*
 * Places all children side by side in one row along the bottom of the view. With an interval of 0,
 * each child gets an equal slice of the measured width, whatever its own measured width. With a
 * nonzero interval, each child keeps its measured width, the children are separated by that gap,
 * and the row is centred. setInterval switches between the two and requests a new layout.
 */
package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays its children out in one horizontal row.
 */
public class RCHorizonView extends FrameLayout {

	private static final String TAG = "RCHorizonView";

	private int interval = 0;

	public RCHorizonView(Context context) {
		super(context);
	}

	public RCHorizonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RCHorizonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		if (count > 0) {
			int width = getMeasuredWidth();
			// The first child's height sets where the row's vertical edge sits for every
			// child. It is clamped so it never rises above the top edge.
			int bottom = b - t - getChildAt(0).getMeasuredHeight()
					- getPaddingBottom();
			if (bottom < 0) {
				bottom = 0;
			}

			if (interval == 0) {
				// Width 300 with 3 children gives part 100, so the slices are 0-100, 100-200 and
				// 200-300. Integer division can leave a few pixels unused at the right.
				int part = width / count;
				for (int i = 0; i < count; i++) {
					getChildAt(i).layout(part * i, bottom, part * i + part,
							b - t);
				}
			} else {
				int totalWidth = 0;
				for (int i = 0; i < count; i++) {
					totalWidth += getChildAt(i).getMeasuredWidth();
				}

				// Width 300, children totalling 200, and 3 children with interval 10 give
				// (300-200-20)/2 = 40 as the first left edge.
				int inController = (width - totalWidth - (count - 1)
						* interval) / 2;

				if (inController < 0) {
					inController = 0;
				}
				int leftTmp = inController;

				for (int i = 0; i < count; i++) {
					View child = getChildAt(i);
					child.layout(leftTmp, bottom,
							leftTmp + child.getMeasuredWidth(), b - t);
					leftTmp += child.getMeasuredWidth() + interval;
				}
			}
		}
	}

	public void setInterval(int interval) {
		this.interval = interval;
		requestLayout();
	}
}
