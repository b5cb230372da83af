/*
 * A GridView that sizes its height from its content rather than from the space its parent offers;
 * it starts with one column.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.evlerio.flvuk.remotecontroller.R;

public class ExpandableGridView extends GridView {

	private int numColumns;
	private int extraSpace = 0;
	private int itemWidth;

	public ExpandableGridView(Context context) {
		super(context);
		init();
	}

	public ExpandableGridView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableGridView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		itemWidth = getContext().getResources().getDimensionPixelSize(
				R.dimen.epg_channel_item_width);
		numColumns = 1;
	}

	/**
	 * Replaces the parent's height spec with a very large AT_MOST bound, so the grid reports the
	 * full height its rows need instead of the height it is offered.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = this.getLayoutParams().height;
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
	}
}
