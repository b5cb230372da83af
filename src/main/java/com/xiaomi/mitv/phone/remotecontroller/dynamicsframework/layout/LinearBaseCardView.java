/*
 * LinearLayout base for card views: it records the font scale once in a static, offers helpers to
 * open an item and push hint data into a HintTextView child, and makes getTag return an Integer -1
 * instead of null when no tag is set.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

public class LinearBaseCardView extends LinearLayout {

    /**
     * Captured by the first instance only, so later font-scale changes are not reflected here.
     */
    protected static float baseFontScale = -1;

    public LinearBaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (baseFontScale < 0) {
            baseFontScale = getResources().getConfiguration().fontScale;
        }
    }

    private static void reset() {
    }

    private int dpToPx(int dp) {
        // Uses xdpi, the physical pixels per inch along x, rather than the density scale: at 320
        // xdpi, 10 dp gives 20 px.
        float density = getContext().getResources().getDisplayMetrics().xdpi;
        return Math.round((float) dp * (density / 160));
    }

    protected static void openItem(Context context, DisplayItem item) {
        BaseCardView.handleItemClick(context, item);
    }

    /**
     * The child with id media_hint_text must be a HintTextView; the fields are set directly, then
     * invalidate triggers onDraw.
     */
    public static void bindHint(View v, DisplayItem item, int width) {
        HintTextView hintTextView = (HintTextView) v.findViewById(R.id.media_hint_text);
        hintTextView.item = item;
        hintTextView.width = width;
        HintTextView.paint.setTextSize(30f);
        hintTextView.invalidate();
    }

    @Override
    public Object getTag(int key) {
        Object result = super.getTag(key);
        if (null == result) {
            // Each missing tag yields a new Integer -1, so callers never see null.
            result = new Integer(-1);
        }
        return result;
    }
}
