/*
 * Builds a white quick-entry panel of pressable tiles in one or two rows inside the inflated
 * quick_navigation layout. It follows the same per-item steps as the left-hand variant: parsed
 * normal and pressed colors, title, icon, and a click into BaseCardView.handleItemClick. Unlike
 * that variant, it sets no row margins and requests icons with setSize(77, 77). Its constructor
 * always writes the height, one row or two, into a Dimens shared by every instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.PressRelativeLayout;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;

public final class QuickNavigationView extends RelativeLayout implements DimensProvider {
    private static final String TAG = "GridNavigationView";
    /**
     * Static, so every QuickNavigationView shares one Dimens. The width comes from the first
     * caller's context, and each constructor overwrites the height, so the last-built view's row
     * count decides the height all of them report.
     */
    private static Dimens dimens;

    /**
     * Each item and its images must be non-null, because item.images is dereferenced without a
     * check.
     */
    public QuickNavigationView(Context context, final ArrayList<DisplayItem> items) {
        super(context);
        this.items = items;
        entryWidth = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_width);
        entryHeight = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height);

        // With this as root, View.inflate returns this view, so the white background lands on the
        // panel itself.
        container = View.inflate(getContext(), R.layout.quick_navigation, this);
        container.setBackgroundResource(R.color.white_100_percent);

        LinearFrame firstLine = (LinearFrame)
                container.findViewById(R.id.metrolayout);
        LinearFrame secondLine = (LinearFrame)
                container.findViewById(R.id.metrolayout2);
        // More than four items means two rows. For example, five items give 2 ×
        // quick_entry_channel_height, while four or fewer give one row's height.
        if (items.size() > 4) {
            secondLine.setVisibility(View.VISIBLE);
            getDimens().height = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height) * 2;
        } else {
            getDimens().height = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height);
        }

        // These three offsets are computed once and passed unchanged for every tile on both rows.
        int firstEntryX = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_width);
        int firstEntryY = getResources().getDimensionPixelSize(R.dimen.margin_19);
        int secondEntryY = getResources().getDimensionPixelSize(R.dimen.margin_32);
        for (int i = 0; i < items.size(); i++) {
            Log.e(TAG, "item: " + items.get(i) + " item size: " + items.size());
            final DisplayItem item = items.get(i);

            PressRelativeLayout textView = (PressRelativeLayout) View.inflate(getContext(), R.layout.qucik_entry_textview, null);
            textView.setClickable(true);

            // Colors apply only when the normal state has a bgcolor; otherwise the tile keeps its
            // inflated background.
            if(item.images.normal() != null && item.images.normal().bgcolor != null) {
                try {
                    long t0 = System.currentTimeMillis();
                    int colorNormal = Color.parseColor(item.images.normal().bgcolor);
                    textView.setRoundedBackground(colorNormal, entryWidth, entryHeight, 8.0f);
                    // checked after the background is set, so a missing pressed color leaves it applied
                    textView.setPressedColor(Color.parseColor(item.images.pressed().bgcolor));
                    long t1 = System.currentTimeMillis();
                    new StringBuilder("benchmark set back color:").append(t1 - t0);
                } catch(Exception e) {
                    // invalid or missing colors are ignored
                }
            }

            TextView textLabel = (TextView) textView.findViewById(R.id.quick_enter);
            textLabel.setText(item.title);

            ImageView image = (ImageView) textView.findViewById(R.id.enter_image_indicator);
            // The icon is requested only when the item has one, with setSize(77, 77) on the
            // request.
            if (item.images.icon() != null)
                ImageLoader.request(getContext())
                        .load(item.images.icon().url)
                        .setSize(77, 77)
                        .into(image);
            // The listener captures this iteration's final item, so each tile passes its own item
            // to handleItemClick.
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseCardView.handleItemClick(getContext(), item);
                }
            });
            // Second-row tiles, from index 4 on, get a margin_32 top margin on their indicator
            // image.
            if (i > 3) {
                RelativeLayout.LayoutParams params = (LayoutParams) image.getLayoutParams();
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_32);
                image.setLayoutParams(params);
            }

            // Indices 0 to 3 go on the first row and every later one on the second, with no upper
            // limit.
            if (i < 4)
                firstLine.addAtOffset(textView, firstEntryX, getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height), secondEntryY, firstEntryY);
            else
                secondLine.addAtOffset(textView, firstEntryX, getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height), secondEntryY, firstEntryY);

        }

    }

    private ArrayList<DisplayItem> items;

    private View container;

    private int entryWidth;

    private int entryHeight;

    @Override
    public final Dimens getDimens() {
        if (dimens == null) {
            dimens = new Dimens();
            dimens.width = DeviceUtil.getScreenWidth(getContext());
            dimens.height = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height);
        }

        return dimens;
    }
}
