/*
 * Builds a long-press widget from three child images added in a fixed order: a square center image
 * sized from a dimension resource, a press indicator that starts invisible, and a dot image, so
 * later children draw over earlier ones. Pressing the widget plays the indicator's press
 * animation. Releasing it reports a tap to the registered listener if one is set. The dot image is
 * handed out so callers can change it in place.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.PressAnimImageView;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRLongPressWidget;

public class OrientationDotView extends IRLongPressWidget {
    /**
     * Square image sized from the orientation dimension resource; no drawable is set on it here.
     */
    private ImageView mCenterImage;
    /**
     * Added invisible in initViews; onPress plays its press animation.
     */
    private PressAnimImageView mIndicator;
    /**
     * Dot drawable, added last so it draws above the center image and the indicator.
     */
    private ImageView mDotImage;
    /**
     * Null until setOrientationDotViewListener runs; onRelease skips the callback while it is
     * null.
     */
    private OrientationDotViewListener mListener;

    /**
     * Called from onRelease, so a tap is reported when the press ends, not when it begins.
     */
    public interface OrientationDotViewListener {
        void onDotTapped();
    }

    /**
     * 构造函数
     *
     * @param context 环境上下文
     */
    private OrientationDotView(Context context) {
        super(context);
        initViews();
    }

    /**
     * 构造函数
     *
     * @param context 环境上下文
     * @param attrs   属性拦
     */
    public OrientationDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Returns the live child view, so changes the caller makes to it show up directly in this
     * widget.
     */
    public ImageView getDotImageView() {
        return mDotImage;
    }
    /**
     * 设置监听器
     *
     * @param listener 设置了监听器
     */
    public void setOrientationDotViewListener(OrientationDotViewListener listener) {
        // Replaces any earlier listener; passing null silences onRelease.
        mListener = listener;
    }

    private void positionDot(int x, boolean isRight) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mDotImage.setLayoutParams(lp);

        if (isRight) {
            final int width = getResources().getDimensionPixelSize(R.dimen.ir_dpad_orietation_imageview_size);
            final int drawableW = mDotImage.getDrawable().getIntrinsicWidth();
            final float newX = width - drawableW - x;
            mDotImage.setX(newX);
        } else {
            mDotImage.setX(x);
        }
    }
    private void initGestureDetector() {
        mIndicator.playPressAnimation();
    }

    /**
     * Both public constructors call this once, right after the superclass constructor, and the add
     * order (center, indicator, dot) fixes the drawing order.
     */
    private void initViews() {
        // 中心图
        mCenterImage = new ImageView(getContext());
        // Pixel size read from resources and used as both the width and the height of the center
        // image.
        final int size = getResources().getDimensionPixelSize(R.dimen.ir_dpad_orietation_imageview_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        addView(mCenterImage, lp);
        // 提示图
        mIndicator = new PressAnimImageView(getContext());
        mIndicator.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(mIndicator, lp1);
        // DOT图像
        mDotImage = new ImageView(getContext());
        final RelativeLayout.LayoutParams dotLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only the dot gets a drawable in this method; the other two images start without one.
        mDotImage.setImageResource(R.drawable.ir_dot);

        addView(mDotImage, dotLp);
    }

    private void layoutIndicator() {
        final int size = getResources().getDimensionPixelSize(
                R.dimen.ir_dpad_orietation_imageview_size);
        float x = mDotImage.getX();
        float y = mDotImage.getY();
        final float c = 1.0F;
        if (x < c) {
            x = size / 2.0F - mDotImage.getDrawable().getIntrinsicWidth()
                    / 2;
        }

        if (y < c) {
            y = size / 2.0F - mDotImage.getDrawable().getIntrinsicHeight()
            / 2;
        }

        final float centerX = x + mDotImage.getDrawable()
                .getIntrinsicWidth() / 2;
        final float centerY = y + mDotImage.getDrawable()
                .getIntrinsicHeight() / 2;
        final int indicatorSize = mIndicator.getDrawable()
        .getIntrinsicHeight();
        mIndicator.setX(centerX - indicatorSize / 2);
        mIndicator.setY(centerY - indicatorSize / 2);
    }

    @Override
    public final void onPress() {
        mIndicator.playPressAnimation();
    }

    @Override
    public final void onRelease() {
        // The tap is reported on release only when a listener is registered.
        if (mListener != null) {
            mListener.onDotTapped();
        }
    }

}
