/*
 * Shows one titled poster image for a block, using a width fixed by a dimension resource and a
 * height taken from the block's ui_type ratio or from a shared item height. The constructor
 * computes the heights and inflates the container with its title. It then adds the container,
 * loads the poster and wires taps to BaseCardView.handleItemClick, and getDimens accumulates the
 * added height. The item and subtitle heights are static and are scaled by fontScale only once, on
 * the first construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

public class SinglePosterBlockView<T> extends BaseCardView implements DimensProvider {
    private String className = SinglePosterBlockView.class.getName();

    private Dimens dimens;
    /**
     * -1 marks the shared heights as not yet computed.
     */
    private static int itemHeight = -1;
    private static int subtitleHeight = -1;
    private Block<T> block;
    private View container;

    public SinglePosterBlockView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    public SinglePosterBlockView(Context context, Block<T> block, Object requestTag) {
        this(context, null, 0);
        setTag(R.integer.picasso_tag, requestTag);
        this.block = block;

        // Runs only for the first instance, so the fontScale in effect at that time is kept for
        // all later ones.
        if (itemHeight == -1) {
            itemHeight = getResources().getDimensionPixelSize(R.dimen.media_banner_sub_channel_height_root);
            subtitleHeight = getResources().getDimensionPixelSize(R.dimen.sub_channel_imageview_subtitle);
            // Only the font-driven growth of the subtitle is added: with a 40-pixel subtitle and
            // fontScale 1.5, itemHeight grows by 20 and subtitleHeight becomes 60; both compound
            // assignments truncate back to int.
            itemHeight += (fontScale - 1.0) * subtitleHeight;
            subtitleHeight *= fontScale;
        }

        container = View.inflate(getContext(), R.layout.subchannel_imageview_container, null);
        TextView subtitleText = (TextView) container.findViewById(R.id.imageview_title);

        // Minimum heights are set only when text is scaled above 1.0, so at normal scale the
        // layout keeps its own sizes.
        if (fontScale - 1.0 > 0) {
            container.setMinimumHeight(itemHeight);
            setMinimumHeight(itemHeight);
            subtitleText.setMinHeight(subtitleHeight);
        }

        subtitleText.setText(block.title);

        ImageView image = (ImageView) container.findViewById(R.id.image_ads);

        int imageHeight;
        // A missing ui_type or a ratio of 1.0 uses the shared item height; otherwise the height is
        // the ratio times the resource width, so 0.5 times 600 gives 300.
        if (block.ui_type == null || block.ui_type.ratio() == 1.0f) {
            imageHeight = itemHeight;
            getDimens().height += imageHeight;
        } else {
            imageHeight = (int) (block.ui_type.ratio() * getDimens().width);
            getDimens().height += imageHeight;
        }

        // Unlike the ad poster, the width is the fixed resource width rather than MATCH_PARENT.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getDimens().width, imageHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.setLayoutParams(params);

        container.requestLayout();
        addView(container);

        // The poster URL goes to the loader as it is, with no placeholder branch; round posters
        // only get the extra disk cache setting.
        if (block.images.poster().round) {
            ImageConfig.Builder builder = ImageLoader.request(getContext())
                    .load(block.images.poster().url);
            builder.diskCacheStrategy = 4;
            builder.into(image);
        } else {
            ImageLoader.request(getContext())
                    .load(block.images.poster().url)
                    .into(image);
        }

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseCardView.handleItemClick(getContext(), block);
            }
        });

        LinearBaseCardView.bindHint(container, block, getDimens().width);
    }

    @Override
    public Dimens getDimens() {
        if (dimens == null) {
            dimens = new Dimens();
            // Width comes from a dimension resource, not from the screen width; height starts at
            // zero, and the constructor adds the image height to it.
            dimens.width = getResources().getDimensionPixelSize(R.dimen.media_banner_sub_channel_width);
            dimens.height = (int) 0;
        }
        return dimens;
    }
}
