package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * One row of the user pages (layout item_layout): a left icon, a title with an optional
 * subtitle, an extra view slot (e.g. a badge) and a right icon (the arrow).
 */
public class ItemView extends LinearLayout {
    private ImageView leftIcon;
    private TextView titleView;
    private TextView subTitleView;
    private ViewGroup extraContainer;
    private ImageView rightIcon;

    public ItemView(Context context) {
        super(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftIcon = (ImageView) findViewById(R.id.item_left_icon);
        titleView = (TextView) findViewById(R.id.item_title);
        subTitleView = (TextView) findViewById(R.id.item_subtitle);
        extraContainer = (ViewGroup) findViewById(R.id.item_extra);
        rightIcon = (ImageView) findViewById(R.id.item_icon);
    }

    /** The title and the subtitle; an empty subtitle is hidden. */
    public void setTitle(String title, String subTitle) {
        titleView.setText(title);
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(subTitle == null || subTitle.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(View.VISIBLE);
    }

    public void setIcon(int resId) {
        rightIcon.setImageResource(resId);
    }

    public void setExtraView(View view) {
        extraContainer.removeAllViews();
        extraContainer.addView(view);
    }
}
