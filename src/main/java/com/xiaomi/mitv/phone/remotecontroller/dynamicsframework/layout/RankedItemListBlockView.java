package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

import java.util.ArrayList;

/** An item list whose rows carry their rank (1, 2, 3, ...) before the title. */
public class RankedItemListBlockView extends ItemListBlockView {
    public RankedItemListBlockView(Context context, ArrayList<DisplayItem> items) {
        super(context, items);
    }

    @Override
    protected CharSequence rowText(int index, DisplayItem item) {
        return (index + 1) + "  " + super.rowText(index, item);
    }
}
