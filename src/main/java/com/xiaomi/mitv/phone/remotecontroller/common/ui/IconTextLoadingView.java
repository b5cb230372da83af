/*
 * Shows a loading state, a failure state or nothing, using one icon and one line of text stacked
 * vertically or placed side by side. The showLoading methods spin the icon with the rotate
 * animation and send icon taps to onLoadingClick. The failure methods stop the animation, swap in
 * the retry image and send taps on both icon and text to onLoadFailClick. Both listeners read the
 * ClickCallback when a click happens, so setCallBack works before or after a state is shown.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

/**
 * 带图片的加载成功错误界面
 *
 */
public class IconTextLoadingView extends LinearLayout {

    public ImageView loadingIcon;
    public TextView retryText;
    protected ClickCallback callback;//点击回调
    /**
     * Image and background for the loading state; both stay 0 until setLoadingResources is called,
     * so call it before either showLoading method.
     */
    protected int iconResId;
    protected int backgroundResId;

    public IconTextLoadingView(Context context) {
        super(context);
        init(LinearLayout.VERTICAL);
    }

    public IconTextLoadingView(Context context, int orientation) {
        super(context);
        init(orientation);
    }

    public IconTextLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(LinearLayout.VERTICAL);
    }

    public IconTextLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(LinearLayout.VERTICAL);
    }

    private void init(int orientation) {
        this.setOrientation(orientation);
        this.setGravity(Gravity.CENTER);
        // Padding and margins in init are raw pixel values, not dimension resources.
        this.setPadding(0, 20, 0, 20);

        // 初始化loadingIcon
        loadingIcon = new ImageView(getContext());
        LayoutParams loadingIconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(loadingIcon, loadingIconLayoutParams);
        // Replaced by iconResId as soon as a showLoading method runs.
        loadingIcon.setImageResource(R.drawable.ic_loading_famous_person);

        // 初始化文字
        retryText = new TextView(getContext());
        LayoutParams retryTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryText.setTextAppearance(this.getContext(), R.style.loading_retry_textstyle);
        retryText.setMinHeight(getResources().getDimensionPixelSize(R.dimen.finger_size)); // a finger's height to tap, as the icon above it
        retryText.setGravity(Gravity.CENTER);

        // In a vertical layout the text sits 40 pixels below the icon; in a horizontal one it sits
        // 36 pixels to the right.
        if (orientation == LinearLayout.VERTICAL) {
            retryTextLayoutParams.setMargins(0, 40, 0, 0);
        } else {
            retryTextLayoutParams.setMargins(36, 0, 0, 0);
        }
        this.addView(retryText, retryTextLayoutParams);
        retryText.setText(R.string.click_to_retry);
    }

    /**
     * 显示加载动画
     */
    public final void showLoading() {
        setVisibility(VISIBLE);
        loadingIcon.setImageResource(iconResId);
        loadingIcon.setBackgroundResource(backgroundResId);
        loadingIcon.setOnClickListener(loadingClickListener);
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        loadingIcon.startAnimation(rotate);
        // INVISIBLE rather than GONE keeps the text's space, so the centred icon does not shift
        // when the state changes.
        retryText.setVisibility(INVISIBLE);
    }

    public final void showLoadingWithText(int stringId) {
        setVisibility(VISIBLE);
        loadingIcon.setImageResource(iconResId);
        loadingIcon.setBackgroundResource(backgroundResId);
        loadingIcon.setOnClickListener(loadingClickListener);

        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        loadingIcon.startAnimation(rotate);
        // During loading the text shows a message but takes no clicks; only the icon reports
        // onLoadingClick.
        retryText.setOnClickListener(null);
        retryText.setVisibility(VISIBLE);
        retryText.setText(stringId);
    }


    public final void setLoadingResources(int iconId, int backgrounId) {
        iconResId = iconId;
        backgroundResId = backgrounId;
    }

    /**
     * 数据加载失败
     */
    public void showLoadFail() {
        setVisibility(View.VISIBLE);
        loadingIcon.clearAnimation();
        loadingIcon.setImageResource(R.drawable.btn_loading_retry);
        // Resource 0 removes the loading background, so only the retry image shows.
        loadingIcon.setBackgroundResource(0);
        loadingIcon.setOnClickListener(loadFailClickListener);
        retryText.setOnClickListener(loadFailClickListener);
        retryText.setVisibility(VISIBLE);
        // Uses click_to_retry when NetworkUtil reports a connection at the moment of failure, and
        // connect_to_retry otherwise.
        if (NetworkUtil.isConnected(getContext())) {
            retryText.setText(R.string.click_to_retry);
        } else {
            retryText.setText(R.string.connect_to_retry);
        }
    }

    /**
     * Same as showLoadFail, but shows a message chosen by the caller instead of checking
     * connectivity.
     */
    public final void showLoadFailWithText(int stringId) {
        setVisibility(View.VISIBLE);
        loadingIcon.clearAnimation();
        loadingIcon.setImageResource(R.drawable.btn_loading_retry);
        loadingIcon.setBackgroundResource(0);
        loadingIcon.setOnClickListener(loadFailClickListener);
        retryText.setOnClickListener(loadFailClickListener);
        retryText.setVisibility(VISIBLE);
        retryText.setText(stringId);
    }

    /**
     * Hide all view
     */
    public final void hide() {
        setVisibility(View.GONE);
        // Also stops any running spin when the view is hidden.
        loadingIcon.clearAnimation();
    }

    public void setCallBack(ClickCallback callback) {
        this.callback = callback;
    }

    public interface ClickCallback {

        void onLoadingClick();

        void onLoadFailClick();
    }

    // loading框的点击事件
    public OnClickListener loadingClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Reads the callback when the click happens and ignores the click when none is set.
            if (callback != null) {
                callback.onLoadingClick();
            }
        }
    };

    // 数据加载失败，重试事件
    public OnClickListener loadFailClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (callback != null) {
                callback.onLoadFailClick();
            }
        }
    };

    /**
     * Changes only the message; visibility and click handling stay as the last state set them.
     */
    public void setRetryText(int stringId) {
        retryText.setText(stringId);
    }
}
