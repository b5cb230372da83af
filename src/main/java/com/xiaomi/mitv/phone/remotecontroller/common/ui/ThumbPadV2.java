/*
 * Plays a tap feedback animation on a gesture pad: a centered dot and ring fade in and out while
 * three rings grow to twice their size and fade away, one after another. initViews builds all the
 * views once, hidden or at alpha zero; refresh starts a playback, and each playback builds a new
 * AnimatorSet over those views. Each ObjectAnimator gets only an end value and so starts from the
 * view's current property. That is why playback resets alphas and visibility before starting, and
 * the end listener restores the rings' scale and alpha afterwards.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ui.CircleImageView2;
import com.xiaomi.mitv.phone.remotecontroller.ui.GesturePadThumbPad;

/**
 * 点按Ripple动画, 中心原点带外扩散的光圈
 */
public class ThumbPadV2 extends GesturePadThumbPad {
    private static final String TAG = "RipplePad2";
    private static final int RIPPLE_COUNT = 3;
    private static final float SCALE_MAX = 2.0f;//波纹最大的scale:2
    private static final float INITIAL_OFFSET = 0.0f;
    private static final int SCALE_DURATION = 800;
    private static final int ALPHA_DURATION = 700;
    private static final int LOOP_DURATION = 1400;
    private static final int STAGGER_DELAY = 150;

    private CircleImageView2 mRipple;
    private ImageView mDot;
    CircleImageView2[] mRipples = new CircleImageView2[RIPPLE_COUNT];
    private AnimatorSet mRoot;
    private Context mContext;

    /**
     * Scale each ring returns to after a run. It is indexed per ring, so it needs at least
     * RIPPLE_COUNT entries.
     */
    static final float[] mInitialScale = {1.0f, 1.0f, 1.0f};

    public ThumbPadV2(Context context) {
        super(context);
        mContext = context;

        initViews();
    }

    public ThumbPadV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initViews();
    }

    private void initViews() {
        mDot = new ImageView(getContext());
        mDot.setImageResource(R.drawable.thumbpad_dot);
        mDot.setAlpha(0.0f);
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params0.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(mDot, params0);

        // A 200 by 200 ring with stroke width 2, added after the dot so it draws above it.
        mRipple = new CircleImageView2(mContext);
        mRipple.setColorResId(R.color.white_100_percent);
        mRipple.setStrokeWidth(2);
        mRipple.setRealWidth(200);
        mRipple.setAlpha(0.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 200);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(mRipple, params);
        // Three more rings of the same size, stacked at the center and hidden until their
        // animation starts.
        for (int i = 0; i < mRipples.length; i++) {
            mRipples[i] = new CircleImageView2(mContext);
            mRipples[i].setId(i + 1);
            mRipples[i].setRealWidth(200);
            mRipples[i].setColorResId(R.color.white_100_percent);
            mRipples[i].setScaleX(mInitialScale[i]);
            mRipples[i].setScaleY(mInitialScale[i]);
            mRipples[i].setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams layoutlp = new RelativeLayout.LayoutParams(200, 200);
            layoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(mRipples[i], layoutlp);
        }

    }

    private boolean isRippleRunning() {
        boolean flag = false;
        if (mRoot != null) {
            Log.e(TAG, "mRoot.isRunning: " + mRoot.isRunning());
            flag = mRoot.isRunning();
        }
        return flag;
    }

    /**
     * end() jumps the running set to its final values and calls onAnimationEnd, which resets the
     * rings for the next run.
     */
    private void endRippleAnimation() {
        if (mRoot != null) {
            if (mRoot.isRunning()) {
                Log.e(TAG, "mRoot.end()");
                mRoot.end();
            }
        }
    }

    private void playRippleAnimation() {
        if (isRippleRunning()) {
            endRippleAnimation();
        }

        // Reset so the fade-ins start from zero, since ObjectAnimators read their start value when
        // they begin.
        mRoot = new AnimatorSet();
        mRipple.setAlpha(0.0f);
        mDot.setAlpha(0.0f);
        setRippleVisible(false);

        //这一组播放Ripple和圆点淡入然后淡出的动画
        AnimatorSet fadeIn = new AnimatorSet();
        AnimatorSet fadeOut = new AnimatorSet();
        AnimatorSet fade = new AnimatorSet();

        ObjectAnimator rippleFadeIn
                = ObjectAnimator.ofFloat(mRipple, "alpha", 1.0f);
        rippleFadeIn.setDuration(ALPHA_DURATION);
        ObjectAnimator mDotFadeIn
                = ObjectAnimator.ofFloat(mDot, "alpha", 1.0f);
        mDotFadeIn.setDuration(ALPHA_DURATION);
        fadeIn.playTogether(rippleFadeIn, mDotFadeIn);

        ObjectAnimator rippleFadeOut
                = ObjectAnimator.ofFloat(mRipple, "alpha", INITIAL_OFFSET);
        rippleFadeOut.setDuration(ALPHA_DURATION);
        ObjectAnimator mDotFadeOut
                = ObjectAnimator.ofFloat(mDot, "alpha", INITIAL_OFFSET);
        mDotFadeOut.setDuration(ALPHA_DURATION);
        fadeOut.playTogether(rippleFadeOut, mDotFadeOut);
        // Fade-in then fade-out, 700 ms each, so this group lasts 1400 ms.
        fade.playSequentially(fadeIn, fadeOut);

        mRoot.play(fade);

        //第二组是三个小ripple变大消失的动画
        AnimatorSet smaller = new AnimatorSet();
        AnimatorSet tempLarger = null;
        // Each play call adds a ring set with no order between them, so their timing comes only
        // from start delays. With the group's 200 ms delay the rings start at 200, 350 and 500 ms.
        // Each grows for 800 ms, so the last ends at 1300 ms, before the 1400 ms fade group.
        for (int i = 0; i < mRipples.length; i++) {
            tempLarger = new AnimatorSet();
            final CircleImageView2 ripple = mRipples[i];

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRipples[i], "scaleX", SCALE_MAX);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRipples[i], "scaleY", SCALE_MAX);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mRipples[i], "alpha", INITIAL_OFFSET);
            // Makes the ring visible when its set reports start; playback hid all rings
            // beforehand.
            tempLarger.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ripple.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            scaleX.setDuration(SCALE_DURATION);
            scaleY.setDuration(SCALE_DURATION);
            alpha.setDuration(ALPHA_DURATION);

            tempLarger.playTogether(scaleX, scaleY, alpha);
            tempLarger.setStartDelay(i * STAGGER_DELAY);
            smaller.play(tempLarger);
        }
        smaller.setStartDelay(200);
        // Puts smaller beside fade so both groups run at once; mRoot lasts as long as the longer
        // one, 1400 ms.
        mRoot.playTogether(fade, smaller);
        mRoot.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e(TAG, "mRoot, onAnimationEnd: ");
                // Restores each ring to hidden, its initial scale and full alpha. Without this the
                // next run would animate from scale 2 and alpha 0 and show nothing.
                for (int i = 0; i < mRipples.length; i++) {
                    mRipples[i].setVisibility(View.INVISIBLE);
                    mRipples[i].setScaleX(mInitialScale[i]);
                    mRipples[i].setScaleY(mInitialScale[i]);
                    mRipples[i].setAlpha(1.0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mRoot.start();
    }

    @Override
    public final void refresh() {
        playRippleAnimation();
    }

    /**
     * Playback calls this with false to hide all rings before a run.
     */
    public void setRippleVisible(boolean visible) {
        for (CircleImageView2 view : mRipples) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
