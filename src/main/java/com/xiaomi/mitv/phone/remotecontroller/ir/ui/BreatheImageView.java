/*
 * Wraps a single ImageView whose alpha is animated to give a breathing pulse. The image starts
 * invisible. startBreathing sets it to 0.3 and plays one AnimatorSet cycle built by
 * getObjectAnimator. The end listener of that set builds and starts the next cycle for as long as
 * stopped is false. stopBreathing sets the flag and ends the current set. While breathing,
 * setAlpha is ignored so outside calls cannot override the pulse.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 带呼吸灯动画效果的ImageView
 */
public class BreatheImageView extends RelativeLayout{
    private ImageView imageView;
    private AnimatorSet animatorSet;
    /**
     * Starts true. startBreathing clears it, stopBreathing sets it, and the end listener reads it
     * to decide whether to chain another cycle.
     */
    private boolean stopped = true;

    public BreatheImageView(Context context) {
        super(context);
        initImageView();
    }

    public BreatheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageView();
    }

    public BreatheImageView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageView();
    }

    private void initImageView() {
        imageView = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Fully transparent at first, so nothing shows until an alpha is set or breathing begins.
        imageView.setAlpha(0);
        this.addView(imageView, lp);
    }

    private void startBreathing() {
        stopped = false;
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
        imageView.setAlpha(0.3f);
        animatorSet = getObjectAnimator();
        animatorSet.start();
    }

    private void stopBreathing() {
        // Set before end() so that the end callback, which end() fires, already sees stopped and
        // does not chain a new cycle.
        stopped = true;
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }

    /**
     * Builds one four-second cycle of four 1000 ms steps played in order toward alpha 0.3, 1.0,
     * 0.3 and 1.0. Starting from 0.3, the first step holds the value, so the image rests dim for a
     * second, brightens, dims and brightens again.
     */
    private AnimatorSet getObjectAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageView, "alpha", 0.3f);
        animator1.setDuration(1000);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f);
        animator2.setDuration(1000);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(imageView, "alpha", 0.3f);
        animator3.setDuration(1000);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f);
        animator4.setDuration(1000);
        animatorSet.playSequentially(animator1, animator2, animator3, animator4);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each finished cycle leaves the image fully opaque. While not stopped, a fresh
                // set is built and stored in the field, so stopBreathing can end whichever cycle
                // is current.
                imageView.setAlpha(1.0f);
                if (!stopped) {
                    BreatheImageView.this.animatorSet = getObjectAnimator();
                    BreatheImageView.this.animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animatorSet;
    }

    public Drawable getImageViewDrawable() {
        return imageView.getDrawable();
    }

    /**
     * Forwards to the inner image rather than to this layout, and only while not breathing. The
     * null check covers calls that arrive before initImageView has run, such as from the
     * superclass constructor.
     */
    @Override
    public void setAlpha(float alpha) {
        if (imageView != null) {
            if (stopped) {
                imageView.setAlpha(alpha);
            }
        }
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageViewDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

}
