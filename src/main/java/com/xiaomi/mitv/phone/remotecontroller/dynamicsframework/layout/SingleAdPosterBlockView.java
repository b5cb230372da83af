/*
 * Shows one full-width advertisement image for a block, centred horizontally, which opens through
 * BaseCardView.handleItemClick when tapped. The constructor sizes the image from the block's
 * ui_type ratio and adds that height to the dimens reported by getDimens. It then requests the
 * poster image or, when the URL is empty, a placeholder. LinearBaseCardView.bindHint runs last,
 * after the container has been attached.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

/**
 * 水平居中单个图片广告view
 */
public class SingleAdPosterBlockView<T> extends BaseCardView implements DimensProvider {
    private String className = SingleAdPosterBlockView.class.getName();

    /**
     * Per instance and built lazily; height starts at zero and grows by the image height in the
     * constructor, so a call to getDimens() before that reports zero height.
     */
    private Dimens dimens;
    private Block<T> block;
    private View container;

    public SingleAdPosterBlockView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    public SingleAdPosterBlockView(Context context, Block<T> block, Object requestTag) {
        this(context, null, 0);
        // Stores the caller's request tag on this view under the picasso_tag key.
        setTag(R.integer.picasso_tag, requestTag);
        this.block = block;

        container = View.inflate(getContext(), R.layout.single_ad_poster_container, null);
        container.setBackgroundResource(R.color.white_100_percent);

        ImageView adImage = (ImageView) container.findViewById(R.id.image_ads);
        // The mask is turned off only when the layout actually supplies a PressImageView.
        if (adImage instanceof PressImageView) {
            ((PressImageView) adImage).setNoMask(true);
        }

        int imageHeight;
        // A missing ui_type or a ratio of exactly 1.0 falls back to the fixed banner height; any
        // other ratio scales the screen width, so 0.5 on a 1080-pixel screen gives 540.
        if (block.ui_type == null || block.ui_type.ratio() == 1.0f) {
            imageHeight = (int) getResources().getDimensionPixelSize(R.dimen.media_banner_height);
            getDimens().height += imageHeight;
        } else {
            imageHeight = (int) (block.ui_type.ratio() * getDimens().width);
            getDimens().height += imageHeight;
        }
        // Width fills the parent, while the height is the computed image height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.setLayoutParams(params);

        container.requestLayout();
        addView(container);

        // TextUtils.isEmpty is true for both a null and an empty URL.
        if (!TextUtils.isEmpty(block.images.poster().url)) {
            // Round and non-round posters differ only in the disk cache strategy set on the
            // builder.
            if (block.images.poster().round) {
                ImageConfig.Builder builder = ImageLoader.request(getContext())
                        .load(block.images.poster().url);
                builder.diskCacheStrategy = 4;
                builder.into(adImage);
            } else {
                ImageLoader.request(getContext())
                        .load(block.images.poster().url)
                        .into(adImage);
            }
        } else {
            // Without a URL the loader gets null and shows the upgrade banner drawable as a
            // placeholder; the round flag again only adds the cache setting.
            if (block.images.poster().round) {
                ImageConfig.Builder builder = ImageLoader.request(getContext())
                        .load(null);
                builder.placeholderRes = R.drawable.app_upgrade_banner;
                builder.diskCacheStrategy = 4;
                builder.into(adImage);
            } else {
                ImageConfig.Builder builder = ImageLoader.request(getContext())
                        .load(null);
                builder.placeholderRes = R.drawable.app_upgrade_banner;
                builder.into(adImage);
            }
        }

        // The whole block, not a single item, is handed to the click handler.
        adImage.setOnClickListener(new OnClickListener() {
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
            dimens.width = DeviceUtil.getScreenWidth(getContext());
            dimens.height = (int) 0;
        }
        return dimens;
    }
}
