/*
 * A vertical card that stacks one child card per item of a Block and reports its own height as the
 * sum of the child heights. The useTiles flag chooses BookableChannelItemView or ChannelItemView
 * for each child. The first bookable card is kept so setFirstLineTopRank can set a rank icon on
 * it.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

public class GridListIcon<T> extends LinearBaseCardView implements DimensProvider {

    private boolean useTiles = false;

    public GridListIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GridListIcon(Context context, final Block<T> list, boolean useTiles) {
        super(context, null, 0);
        this.useTiles = useTiles;
        View view = inflate(getContext(), R.layout.grid_list_icon, null);
        LinearLayout layout = (LinearLayout) view;
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Every child must implement DimensProvider, because its height is read through that cast
        // to size both the child and this card.
        for (int i = 0; i < list.items.size(); ++i) {
            DisplayItem item = (DisplayItem) list.items.get(i);
            BaseCardView cardView;

            // Tiles get their index and the block's control type. Only the first one is kept in
            // firstCard.
            if (this.useTiles) {
                cardView = new BookableChannelItemView(context, item, i, list.ui_type.control_type());
                if (i == 0)
                    firstCard = (BookableChannelItemView) cardView;
            } else {
                cardView = new ChannelItemView(context, item);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ((DimensProvider) cardView).getDimens().height);

            layout.addView(cardView, params);
            // The height is accumulated. For example, three children of 200 px each leave
            // dimens.height at 600.
            getDimens().height += ((DimensProvider) cardView).getDimens().height;
            Log.e("GridListIcon", "getDimens().height: " + getDimens().height);
        }

    }

    /**
     * Repeats the constructor's build using the current useTiles value, and adds a further column
     * each time it is called.
     */
    private void addItems(Context context, final Block<T> list) {
        View view = inflate(getContext(), R.layout.grid_list_icon, null);
        LinearLayout layout = (LinearLayout) view;
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < list.items.size(); ++i) {
            DisplayItem item = (DisplayItem) list.items.get(i);
            BaseCardView cardView;

            if (useTiles) {
                cardView = new BookableChannelItemView(context, item, i, list.ui_type.control_type());
                if (i == 0)
                    firstCard = (BookableChannelItemView) cardView;
            } else {
                cardView = new ChannelItemView(context, item);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ((DimensProvider) cardView).getDimens().height);

            layout.addView(cardView, params);
            getDimens().height += ((DimensProvider) cardView).getDimens().height;
            Log.e("GridListIcon", "getDimens().height: " + getDimens().height);
        }

    }

    private DimensProvider.Dimens dimens;

    @Override
    public Dimens getDimens() {
        // Created lazily on the first call. Width is the screen width and height starts at zero
        // for the child sums to fill.
        if (dimens == null) {
            dimens = new DimensProvider.Dimens();
            dimens.width = DeviceUtil.getScreenWidth(getContext());
            dimens.height = 0;
        }
        return dimens;
    }

    private BookableChannelItemView firstCard;

    public void setFirstLineTopRank(int icon) {
        // Does nothing when tiles were not used or the block was empty, because firstCard is then
        // null.
        if (firstCard != null)
            firstCard.setRankIcon(icon);

    }
}
