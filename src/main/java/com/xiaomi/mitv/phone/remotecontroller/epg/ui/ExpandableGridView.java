package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.evlerio.flvuk.remotecontroller.R;

public class ExpandableGridView extends GridView {

	private int numColumns;
	private int extraSpace = 0;
	private int itemWidth;

	public ExpandableGridView(Context paramContext) {
		super(paramContext);
		init();
	}

	public ExpandableGridView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		init();
	}

	public ExpandableGridView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		init();
	}

	private void init() {
		itemWidth = getContext().getResources().getDimensionPixelSize(
				R.dimen.epg_channel_item_width);
		numColumns = 1;
	}

	/**
	 * The height spec is replaced with AT_MOST and a very large size. GridView then measures every
	 * row and reports its full content height instead of scrolling internally.
	 */
	protected void onMeasure(int paramInt1, int paramInt2) {
		int height = this.getLayoutParams().height;
		super.onMeasure(paramInt1,
				MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
	}
}
