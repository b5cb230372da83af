package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.widget.LinearLayout;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

/** A block of channels: one ChannelItemView a channel item (number, name, programme, switch). */
public class ChannelBlockView<T> extends LinearBaseCardView implements DimensProvider {
    private final Dimens dimens = new Dimens();

    public ChannelBlockView(Context context, Block<T> block) {
        super(context, null, 0);
        setOrientation(VERTICAL);
        dimens.width = getResources().getDisplayMetrics().widthPixels;
        if (block.items == null) {
            return;
        }
        for (DisplayItem item : block.items) {
            ChannelItemView itemView = new ChannelItemView(context, item);
            int height = itemView.getDimens().height;
            addView(itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    height > 0 ? height : LayoutParams.WRAP_CONTENT));
            dimens.height += height;
        }
    }

    @Override
    public Dimens getDimens() {
        return dimens;
    }
}
