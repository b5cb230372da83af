/*
 * Supplies a CircularImage as the front view of a TextBackPairView and exposes it so callers can
 * set its image.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.mitv.socialtv.common.ui.CircularImage;

/**
 * Image => Text
 */
public class ImageTextPairView extends TextBackPairView {

    private CircularImage frontImage;

    private ImageTextPairView(Context context) {
        super(context);
    }

    public ImageTextPairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView getFrontImageView() {
        return frontImage;
    }

    @Override
    protected View getFrontView() {
        // Created on the first call and reused, so repeated calls return the same view.
        if (frontImage == null) {
            frontImage = new CircularImage(getContext());
        }

        return frontImage;
    }

    /**
     * frontImage stays null until getFrontView has run, so this expects the front view to exist
     * already.
     */
    public void setImageResource(int resId) {
        frontImage.setImageResource(resId);
    }

}
