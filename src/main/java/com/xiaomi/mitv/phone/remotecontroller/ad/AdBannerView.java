/*
 * Compound view that inflates the ads_view layout into itself and hands out its three image views,
 * a main image and top and bottom corner images, for callers to fill. Each of the three
 * constructors runs the same inflation, so the getters return bound views as soon as the object
 * exists.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;

public class AdBannerView extends RelativeLayout {

    private ImageView mainImage;
    private ImageView cornerBottomImage;
    private ImageView cornerTopImage;

    public AdBannerView(Context context) {
        super(context);
        initViews();
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AdBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the children that were just added.
        View adsView = LayoutInflater.from(getContext()).inflate(R.layout.ads_view, this, true);
        mainImage = (ImageView) adsView.findViewById(R.id.adv_image);
        cornerBottomImage = (ImageView) adsView.findViewById(R.id.adv_corner_bottom);
        cornerTopImage = (ImageView) adsView.findViewById(R.id.adv_corner_top);
    }

    public void setAdInfo(AdInfo adInfo) {

    }

    public ImageView getCornerBottomView() {
        return cornerBottomImage;
    }

    public ImageView getCornerTopView() {
        return cornerTopImage;
    }

    public ImageView getImageView() {
        return mainImage;
    }
}
