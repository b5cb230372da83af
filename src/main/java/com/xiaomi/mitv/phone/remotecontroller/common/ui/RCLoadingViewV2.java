/*
 * Shows a loading indicator made of one image child, an inner drawable over an outer background,
 * and spins the whole view with the rotate animation resource while it is visible. showLoading and
 * startLoading both make the view visible and start a freshly loaded animation. hideLoading and
 * stopLoading both hide it and clear the animation.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ui.LoadingBaseView;

/**
 * loading动画类
 *
 */
public class RCLoadingViewV2 extends LoadingBaseView {
    /**
     * 内Image
     */
    private ImageView loadingImage;
    /**
     * 构造
     * @param context
     */
    public RCLoadingViewV2(Context context) {
        super(context);
        initView();
    }
    /**
     * 构造
     * @param context
     */
    public RCLoadingViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    /**
     * 设置Image
     * @param resouce
     * @param background
     */
    private void setLoadingImages(int resouce, int background) {
        loadingImage.setImageResource(resouce);
        loadingImage.setBackgroundResource(background);
    }
        /**
         * 初始化视图
         */
    private void initView() {
        // Both constructors call this once, so the view holds this single image child after
        // construction.
        loadingImage = new ImageView(getContext());
        final RelativeLayout.LayoutParams transParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(loadingImage, transParams);
        loadingImage.setImageResource(R.drawable.loading_inner);
        loadingImage.setBackgroundResource(R.drawable.loading_outer);
    }
    /**
     * 开始动画
     */
    private void startRotation() {
        setVisibility(VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(
                getContext(), R.anim.rotate);
        startAnimation(animation);
    }
    /**
     * 隐藏动画
     */
    @Override
    public final void hideLoading() {
        // INVISIBLE keeps the view's layout space, unlike GONE, so hiding does not shift
        // neighbouring views.
        setVisibility(INVISIBLE);
        clearAnimation();
    }
    /**
     * 显示动画
     */
    @Override
    public final void showLoading() {
        setVisibility(VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(
                getContext(), R.anim.rotate);
        // The animation runs on this whole view rather than on the image child, which is why
        // clearAnimation on this view stops it.
        startAnimation(animation);
    }

    public final void stopLoading() {
        setVisibility(INVISIBLE);
        // Same steps as hideLoading, for callers using the start and stop names.
        clearAnimation();
    }

    public final void startLoading() {
        setVisibility(VISIBLE);
        // Each call loads a new Animation instance, so calling it again restarts the spin from the
        // beginning.
        final Animation animation = AnimationUtils.loadAnimation(
                getContext(), R.anim.rotate);
        startAnimation(animation);
    }

}
