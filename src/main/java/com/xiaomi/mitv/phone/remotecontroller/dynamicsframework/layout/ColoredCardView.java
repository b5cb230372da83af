/*
 * Builds a card filled by a single TextView and reports the card's size through getDimens. The
 * TextView takes the item's normal-state bgcolor when that string parses. The constructor runs
 * buildIntent once. buildIntent fetches the lazily created Dimens, whose width is the screen width
 * and whose height starts at 0, then adds the item's ui_type height converted from dp to pixels.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

public final class ColoredCardView extends BaseCardView implements DimensProvider {

    private Dimens mDimens;

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast: 33 dp at density 1.5 gives
     * 49.5 + 0.5 = 50 px.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public ColoredCardView(Context context, DisplayItem displayItem) {
        super(context, null, 0);
        buildIntent(displayItem);
    }

    private void buildIntent(DisplayItem item) {
        this.setBackgroundResource(R.color.ac_mode_cool_mask);
        TextView v = new TextView(getContext());
        if(item != null
                && item.images != null
                && item.images.normal() != null
                && item.images.normal().bgcolor != null) {
            try {
                v.setBackgroundColor(Color.parseColor(item.images.normal().bgcolor));
            } catch (IllegalArgumentException e) {
                // a malformed color keeps the default background, as in TextBlockView
            }
        }
        // Stays 0 when the item or its ui_type is null, which leaves the card's reported height at
        // 0.
        int height = 0;
        if(item != null && item.ui_type != null) {
            height = dpToPx(getContext(), item.ui_type.height());
        }
        Dimens d = getDimens();
        d.height += height;

        // MATCH_PARENT in both directions makes the TextView cover the whole card.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(v, rlp);
    }

    @Override
    public final Dimens getDimens() {
        if(mDimens == null) {
            mDimens = new Dimens();
            mDimens.width = DeviceUtil.getScreenWidth(getContext());
            mDimens.height = 0;
        }
        return mDimens;
    }

    @Override
    public final Object getTag(int key) {
        return super.getTag(key);
    }
}
