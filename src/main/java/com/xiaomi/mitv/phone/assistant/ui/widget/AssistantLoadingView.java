/*
 * Provides a loading indicator built in code: an icon centred near the top and a hint text centred
 * below it. showLoading and hideLoading start or stop the icon only when its drawable is an
 * AnimationDrawable, and toggle between VISIBLE and INVISIBLE, so the view keeps its layout space
 * while hidden.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ui.LoadingBaseView;

public class AssistantLoadingView extends LoadingBaseView {

    private ImageView iconView;
    private TextView hintView;

    public AssistantLoadingView(Context context) {
        super(context);
        buildLayout();
    }

    public AssistantLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    private void buildLayout() {
        iconView = new ImageView(getContext());
        // Id 12 lets the hint view be placed BELOW the icon and must match the rule used for
        // hintParams.
        iconView.setId(12);
        iconView.setImageResource(R.drawable.loading);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.topMargin = (int) getResources().getDimension(R.dimen.loadingmore_margin);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(iconView, iconParams);

        hintView = new TextView(getContext());
        hintView.setTextAppearance(getContext(), R.style.loading_more_textstyle);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dimensionPixelSize = (int) getResources().getDimension(R.dimen.loadingmore_divider_pace);
        hintParams.addRule(RelativeLayout.BELOW, 12);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top padding is the divider spacing, and the bottom padding repeats the icon's top
        // margin, so the space above the icon matches the space below the text.
        hintView.setPadding(0, dimensionPixelSize, 0, iconParams.topMargin);
        hintView.setText(R.string.loading_more);
        addView(hintView, hintParams);
    }

    private boolean isVisibleNow() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void hideLoading() {
        if (iconView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)iconView.getDrawable()).stop();
        }
        setVisibility(INVISIBLE);
    }

    @Override
    public void showLoading() {
        if (iconView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)iconView.getDrawable()).start();
        }
        setVisibility(VISIBLE);
    }

    public void setHitText(String hit) {
        hintView.setText(hit);
    }

    /**
     * A new AnimationDrawable set while showing does not run until the next showLoading call.
     */
    public void setLoadingDrawableResId(int resId) {
        iconView.setImageResource(resId);
    }
}
