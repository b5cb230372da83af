/*
 * Builds a white quick-entry panel whose tiles sit in one or two rows inside the inflated
 * quick_navigation layout. The constructor does all the work. For each item it inflates a
 * pressable tile, applies the parsed normal and pressed colors as a rounded background, sets the
 * title and icon, and wires a click that hands the item to BaseCardView.handleItemClick. The first
 * four items fill the first row and any further items go to the second row, which is made visible
 * only when there are more than four. getDimens reports the size, and the constructor raises its
 * height for two rows.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.PressRelativeLayout;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;

public final class LeftQuickNavigationView extends RelativeLayout implements DimensProvider {
    private static final String TAG = "GridNavigationView";
    /**
     * Per instance, so a height set while building one view is not seen by other views.
     */
    private Dimens dimens;

    /**
     * Each item and its images must be non-null, since item.images is read without a check. An
     * empty list adds no tiles and leaves the height at its one-row default.
     */
    public LeftQuickNavigationView(Context context, final ArrayList<DisplayItem> items) {
        super(context);
        this.items = items;
        entryWidth = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_width_left);
        entryHeight = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height_left);

        // With this as root, View.inflate attaches the layout to this view and returns this view.
        // So container is the panel itself, and the white background is set on it.
        container = View.inflate(getContext(), R.layout.quick_navigation, this);
        container.setBackgroundResource(R.color.white_100_percent);

        LinearFrame firstLine = (LinearFrame) container.findViewById(R.id.metrolayout);
        LinearFrame secondLine = (LinearFrame) container.findViewById(R.id.metrolayout2);
        LinearLayout.LayoutParams firstLineParams = (LinearLayout.LayoutParams) firstLine.getLayoutParams();
        // The first row gets this top margin whatever the item count.
        firstLineParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_34);
        // Two rows are built only above four items. For example, six items put four on the first
        // row and two on the second.
        if (items.size() > 4) {
            int topMargin = getResources().getDimensionPixelSize(R.dimen.margin_24);
            LinearLayout.LayoutParams secondLineParams = (LinearLayout.LayoutParams) secondLine.getLayoutParams();
            secondLineParams.topMargin = topMargin;
            secondLineParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_44);
            secondLine.setVisibility(View.VISIBLE);
            // This is the first getDimens call, so it creates the Dimens and then overwrites its
            // height with margin_24 + 2 × quick_entry_channel_height_left.
            getDimens().height = topMargin + getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height_left) * 2;
        }

        // These offsets are the same for every tile on both rows.
        int firstEntryX = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_width_left);
        int secondEntryY = getResources().getDimensionPixelSize(R.dimen.margin_38);
        int secondEntryX = getResources().getDimensionPixelSize(R.dimen.margin_50);
        for (int i = 0; i < items.size(); i++) {
            Log.e(TAG, "item: " + items.get(i) + " item size: " + items.size());
            final DisplayItem item = items.get(i);

            PressRelativeLayout textView = (PressRelativeLayout) View.inflate(getContext(), R.layout.qucik_entry_textview_left, null);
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
            // The icon is requested only when the item has one; otherwise the indicator image
            // stays as inflated.
            if (item.images.icon() != null)
                ImageLoader.request(getContext())
                        .load(item.images.icon().url)
                        .into(image);
            // The listener captures this iteration's final item, so each tile passes its own item
            // to handleItemClick.
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseCardView.handleItemClick(getContext(), item);
                }
            });
            // Tiles from index 4 on, which go to the second row, get a margin_32 top margin on
            // their indicator image.
            if (i > 3) {
                RelativeLayout.LayoutParams params = (LayoutParams) image.getLayoutParams();
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_32);
                image.setLayoutParams(params);
            }

            // Indices 0 to 3 go on the first row and all later ones on the second, with no cap on
            // how many.
            if (i < 4)
                firstLine.addAtOffset(textView, firstEntryX, getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height_left), secondEntryX, secondEntryY);
            else
                secondLine.addAtOffset(textView, firstEntryX, getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height_left), secondEntryX, secondEntryY);

        }

    }

    private ArrayList<DisplayItem> items;

    private View container;

    /**
     * Pixel size used for each tile's rounded background, read from resources at the start of the
     * constructor.
     */
    private int entryWidth;

    private int entryHeight;

    @Override
    public final Dimens getDimens() {
        if (dimens == null) {
            dimens = new Dimens();
            dimens.width = DeviceUtil.getScreenWidth(getContext());
            dimens.height = getResources().getDimensionPixelSize(R.dimen.quick_entry_channel_height_left);
        }

        return dimens;
    }
}
