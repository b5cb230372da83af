package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

/**
 * The media grid blocks (ui_type 411-414): posters with titles, ui_type.row_count a row (else 2
 * landscape posters for 412/414, 3 portrait ones for 411/413); a click opens the item.
 */
public class GridMediaBlockView<T> extends LinearBaseCardView implements DimensProvider {
    private static final int TEXT_HEIGHT = 81;
    private final Dimens dimens = new Dimens();

    public GridMediaBlockView(Context context, Block<T> block) {
        super(context, null, 0);
        setOrientation(VERTICAL);
        int id = block.ui_type == null ? 0 : block.ui_type.id();
        boolean landscape = id == 412 || id == 414;
        int columns = block.ui_type != null && block.ui_type.row_count() > 0 ? block.ui_type.row_count() : landscape ? 2 : 3;
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_40);
        dimens.width = getResources().getDisplayMetrics().widthPixels;
        int itemWidth = (dimens.width - spacing * (columns + 1)) / columns;
        int imageHeight = landscape ? itemWidth * 9 / 16 : itemWidth * 4 / 3;
        LinearLayout row = null;
        for (int i = 0; block.items != null && i < block.items.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setPadding(spacing, 0, 0, spacing);
                addView(row);
                dimens.height += imageHeight + TEXT_HEIGHT + spacing;
            }
            DisplayItem item = block.items.get(i);
            GridMediaBlockViewForSquare.MediaItemView cell = new GridMediaBlockViewForSquare.MediaItemView(
                    context, item, R.layout.tab_media_land_square, itemWidth, imageHeight, TEXT_HEIGHT);
            cell.setOnClickListener(GridMediaBlockItemClickListener.create(this, item));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, imageHeight + TEXT_HEIGHT);
            params.rightMargin = spacing;
            row.addView(cell, params);
        }
    }

    void launchItem(DisplayItem item) {
        openItem(getContext(), item);
    }

    @Override
    public Dimens getDimens() {
        return dimens;
    }
}
