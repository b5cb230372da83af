/*
 * Builds a row of shortcut buttons, one per display item, inside the inflated quick_navigation
 * layout. The list constructor inflates each button, fills in its title and icon, wires its click
 * to BaseCardView.handleItemClick, and places it in the LinearFrame with a width taken from
 * getDimens.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;

/**
 * 导航栏快捷入口
 */
public class QuickLocalNavigateBlockView extends BaseCardView implements DimensProvider {
    /**
     * Static, so the screen width and height computed for the first instance are reused by every
     * later instance.
     */
    private static Dimens dimens;

    private ArrayList<DisplayItem> items;
    private View contentView;

    /**
     * Chosen per button by its index modulo 3.
     */
    private int[] buttonBackgrounds = new int[]{
            R.drawable.com_btn_left_bg,
            R.drawable.com_btn_mid_bg,
            R.drawable.com_btn_right_bg
    };

    public QuickLocalNavigateBlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuickLocalNavigateBlockView(Context context, ArrayList<DisplayItem> items) {
        this(context, null, 0);
        this.items = items;
        // Inflating with this view as the root attaches the layout to it.
        contentView = View.inflate(getContext(), R.layout.quick_navigation, this);
        LinearFrame frame = (LinearFrame) contentView.findViewById(R.id.metrolayout);
        // An empty list leaves the frame without buttons.
        for (int i = 0; i < items.size(); i++) {
            // Final so the click listener below captures this item rather than the loop index.
            final DisplayItem item = items.get(i);
            View btn = View.inflate(getContext(), R.layout.qucik_local_entry_textview, null);
            btn.setClickable(true);
            // Index 0 gets the left background, 1 the middle, 2 the right, and 3 starts over at
            // the left.
            btn.setBackgroundResource(buttonBackgrounds[i % 3]);
            TextView nameTextview = (TextView) btn.findViewById(R.id.quick_entry_user);
            nameTextview.setText(item.title);
            ImageView iconView = (ImageView) btn.findViewById(R.id.local_image_indicator);
            ImageLoader.request(getContext())
                    .load(item.images.icon().url)
                    .into(iconView);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseCardView.handleItemClick(getContext(), item);
                }
            });
            // Each button takes a third of the screen width under integer division, so 1080 pixels
            // gives 360; a fourth or later item still gets the same third.
            frame.addAtOffset(btn, getDimens().width / 3,
                    getResources().getDimensionPixelSize(R.dimen.quick_entry_user_height), 0, 0);
        }
    }

    @Override
    public Dimens getDimens() {
        if (dimens == null) {
            dimens = new Dimens();
            dimens.width = DeviceUtil.getScreenWidth(getContext());
            dimens.height = getResources().getDimensionPixelSize(R.dimen.quick_entry_user_height);
        }
        return dimens;
    }
}
