package com.xiaomi.mitv.phone.remotecontroller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A loading indicator that shows and hides itself (its subclasses lay out and animate it).
 */
public abstract class LoadingBaseView extends RelativeLayout {

    public LoadingBaseView(Context context) {
        super(context);
    }

    public LoadingBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void showLoading();

    public abstract void hideLoading();
}
