/*
 * Measures a grid as tall as all its rows: the row count, rounded up, times the first child's
 * measured height. Spacing and padding are not added. Width comes unchanged from GridView's own
 * measurement.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class AutoGridView extends GridView {
    public AutoGridView(Context context) {
        super(context);
    }

    public AutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ListAdapter adapter = getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getCount();
        // With no items, or before any child has been laid out, the grid keeps GridView's own
        // measured height.
        if (itemCount > 0 && getChildCount() > 0) {
            int measuredHeight;
            // Rows are rounded up. For example, 7 items in 3 columns gives 3 rows, and at 120px
            // each the height is 360.
            if (itemCount % getNumColumns() == 0) {
                measuredHeight = itemCount / getNumColumns();
            } else {
                measuredHeight = itemCount / getNumColumns() + 1;
            }
            measuredHeight *= getChildAt(0).getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), measuredHeight);
        }
    }
}
