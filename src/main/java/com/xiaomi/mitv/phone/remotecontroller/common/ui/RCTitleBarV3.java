/*
 * Builds a title bar whose inflated layout is pinned to the bottom of this RelativeLayout, caches
 * its views and forwards text, images, listeners and visibility to them. The right control is a
 * TextView, so its resource is applied as a background and it can also carry text. The left
 * listener is shared by the left image and the left title. initViews records the display density,
 * which showTopText and hideTopText use to grow the bar by 40 dp and later restore savedHeight, so
 * those two must alternate, show before hide.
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

public class RCTitleBarV3 extends RelativeLayout {
    private ImageView leftImageView;
    private TextView rightImageView;
    private ImageView right2ImageView;

    private TextView leftTitleTextView;
    private TextView centerTitleTextView;

    private TextView topTextView;
    private ViewGroup deviceGroup;
    private TextView mircDeviceTextView;

    private int savedHeight;
    private float density;
    private final float barHeightDp = 40;

    private RCTitleBarV3(Context context) {
        super(context);
        initViews();
    }

    public RCTitleBarV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The root is aligned to the parent bottom, so any height the bar gains beyond the root's own,
     * such as from showTopText, sits above it.
     */
    private void initViews() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.widget_rc_titlebar_v3, null);
        addView(root, lp);
        leftImageView = (ImageView) findViewById(R.id.rc_titlebar_left_imageview);
        rightImageView = (TextView) findViewById(R.id.rc_titlebar_right_imageview);
        right2ImageView = (ImageView) findViewById(R.id.rc_titlebar_right2_imageview);
        leftTitleTextView = (TextView) findViewById(R.id.rc_titlebar_left_title_textview);
        leftTitleTextView.setVisibility(View.INVISIBLE);
        centerTitleTextView = (TextView) findViewById(R.id.rc_titlebar_center_title_textview);
        centerTitleTextView.setVisibility(View.INVISIBLE);

        // device group, hidden by default
        deviceGroup = (ViewGroup) findViewById(R.id.rc_titlebar_device_group);
        deviceGroup.setVisibility(View.INVISIBLE);
        mircDeviceTextView = (TextView) findViewById(R.id.rc_titlebar_mirc_device_textview);
        topTextView = (TextView) findViewById(R.id.rc_titlebar_top_text);
        // Pixels per dp, read once here and used by getTopBarHeight for every later height change.
        density = getResources().getDisplayMetrics().density;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public TextView getLeftTextView() {
        return leftTitleTextView;
    }

    public View getRightImageView() {
        return rightImageView;
    }

    public TextView getTopTextView() {
        return topTextView;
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
        // The left title gets the same listener, so a tap on either part of the left side triggers
        // it.
        leftImageView.setOnClickListener(listener);
        leftTitleTextView.setOnClickListener(listener);
    }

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

    public void setRight2ImageViewOnClickListener(OnClickListener listener) {
        right2ImageView.setOnClickListener(listener);
    }

    public void setRight2ImageViewResId(int resId) {
        right2ImageView.setImageResource(resId);
    }

    public void setRightImageViewOnClickListener(OnClickListener listener) {
        rightImageView.setOnClickListener(listener);
    }

    /**
     * Sets a background, not an image, because this view is a TextView; setRightViewText can put
     * text over it.
     */
    public void setRightImageViewResId(int resId) {
        rightImageView.setBackgroundResource(resId);
    }

    public void setRightViewText(String text){rightImageView.setText(text);}

    /**
     * Acts on height only when the top text is GONE. It saves the current layout height, adds
     * getTopBarHeight and shows the text, so a 120 px bar at density 2.0 becomes 200 px. If the
     * view is VISIBLE or INVISIBLE, only the text changes. It reads getLayoutParams, so the bar
     * must already be in a parent, and it expects a fixed pixel height.
     */
    private void showTopText(String message){
        topTextView.setText(message);
        if(topTextView.getVisibility() == GONE){
            savedHeight = getLayoutParams().height;
            int changedHeight = getTopBarHeight();
            int nowHeight = savedHeight + changedHeight;
            getLayoutParams().height = nowHeight;
            topTextView.setVisibility(VISIBLE);
        }
    }
    /**
     * Rounds 40 dp to the nearest pixel: density 1.5 gives 60.5, truncated to 60; density 2.0
     * gives 80.5, truncated to 80.
     */
    private int getTopBarHeight(){
        return (int) (barHeightDp * density + 0.5f);
    }
    /**
     * Restores savedHeight only when the top text is VISIBLE. It hides the text with GONE so a
     * later showTopText takes its resize branch again.
     */
    private void hideTopText(){
        if(topTextView.getVisibility() == VISIBLE){
            topTextView.setVisibility(GONE);
            getLayoutParams().height = savedHeight;
        }
    }
}
