/*
 * Builds a title bar by inflating a layout into this RelativeLayout, caching its left and right
 * images, its left and center titles and its device group, and then adding a thin divider along
 * the bottom. Both constructors run initViews, so the setters below only forward text, images,
 * click listeners and visibility to those cached views. Each visibility toggle uses INVISIBLE
 * rather than GONE, so hidden parts keep their space and the rest of the bar does not shift.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class RCTitleBarV2 extends RelativeLayout {
    private ImageView rightImageView;
    private ImageView leftImageView;

    private TextView leftTitleTextView;
    private TextView centerTitleTextView;

    private TextView bottomLineView;
    private ViewGroup deviceGroup;
    private TextView mircDeviceTextView;

    /**
     * Inflates with a null parent, so the layout's own root params are dropped and replaced by
     * WRAP_CONTENT params centred vertically. The findViewById calls that follow search the
     * inflated tree, so each id must exist in that layout for the setters to work.
     */
    private void initViews() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.widget_rc_titlebar_v2, null);
        addView(root, lp);
        leftImageView = (ImageView) findViewById(R.id.rc_titlebar_left_imageview);
        rightImageView = (ImageView) findViewById(R.id.rc_titlebar_right_imageview);
        leftTitleTextView = (TextView) findViewById(R.id.rc_titlebar_left_title_textview);
        // Both title texts start hidden, so text given to setLeftTitle or setCenterTitle stays
        // invisible until the matching visibility setter is called with true.
        leftTitleTextView.setVisibility(View.INVISIBLE);
        centerTitleTextView = (TextView) findViewById(R.id.rc_titlebar_center_title_textview);
        centerTitleTextView.setVisibility(View.INVISIBLE);

        // device group, hidden by default
        deviceGroup = (ViewGroup) findViewById(R.id.rc_titlebar_device_group);
        deviceGroup.setVisibility(View.INVISIBLE);
        mircDeviceTextView = (TextView) findViewById(R.id.rc_titlebar_mirc_device_textview);

        // bottom line
        bottomLineView = new TextView(getContext());
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        bottomLineView.setBackgroundResource(R.color.divider_color_white);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomLineView, lp2);
    }

    private RCTitleBarV2(Context context) {
        super(context);
        initViews();
    }

    public RCTitleBarV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TextView getLeftTextView() {
        return leftTitleTextView;
    }

    /**
     * INVISIBLE keeps the one-pixel row in the layout, so hiding the divider never changes the
     * bar's height.
     */
    public void setBottomLineVisible(boolean visible) {
        int v = visible ? VISIBLE : INVISIBLE;
        bottomLineView.setVisibility(v);
    }

    public void setCenterTitle(String title) {
        centerTitleTextView.setText(title);
    }

    public void setCenterTitleTextVisible(boolean visible) {
        int v = visible ? VISIBLE : INVISIBLE;
        centerTitleTextView.setVisibility(v);
    }

    public void setDeviceGroupVisible(boolean visible) {
        int v = visible ? VISIBLE : INVISIBLE;
        deviceGroup.setVisibility(v);
    }

    public void setDeviceText(String device) {
        mircDeviceTextView.setText(device);
    }

    public void setLeftImageViewOnClickListener(OnClickListener listener) {
        leftImageView.setOnClickListener(listener);
    }

    /**
     * resId must name a drawable resource; the same applies to setRightImageViewResId.
     */
    public void setLeftImageViewResId(int resId) {
        leftImageView.setImageResource(resId);
    }

    public void setLeftTitle(String title) {
        leftTitleTextView.setText(title);
    }

    public void setLeftTitleTextViewVisible(boolean visible) {
        int v = visible ? VISIBLE : INVISIBLE;
        leftTitleTextView.setVisibility(v);
    }

    public void setRightImageViewOnClickListener(OnClickListener listener) {
        rightImageView.setOnClickListener(listener);
    }

    public void setRightImageViewResId(int resId) {
        rightImageView.setImageResource(resId);
    }
}
