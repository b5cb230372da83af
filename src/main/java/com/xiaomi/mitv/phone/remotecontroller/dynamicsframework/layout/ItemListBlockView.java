package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

import java.util.ArrayList;

/** A block shown as a list of text rows, one an item (title and sub-title); a row click opens its item. */
public class ItemListBlockView extends LinearBaseCardView implements DimensProvider {
    protected final ArrayList<DisplayItem> items;
    private final Dimens dimens = new Dimens();

    public ItemListBlockView(Context context, ArrayList<DisplayItem> items) {
        super(context, null, 0);
        this.items = items;
        setOrientation(VERTICAL);
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        dimens.width = getResources().getDisplayMetrics().widthPixels;
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            final DisplayItem item = items.get(i);
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(rowHeight / 3, 0, rowHeight / 3, 0);
            row.setText(rowText(i, item));
            row.setOnClickListener(v -> openItem(getContext(), item));
            addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
            dimens.height += rowHeight;
        }
    }

    protected CharSequence rowText(int index, DisplayItem item) {
        return TextUtils.isEmpty(item.sub_title) ? item.title : item.title + "  " + item.sub_title;
    }

    @Override
    public Dimens getDimens() {
        return dimens;
    }
}
