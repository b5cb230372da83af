/*
 * Plays a burst of expanding, fading rings centred in this RelativeLayout and reports when the
 * burst ends. The constructor adds three RippleRingView rings, invisible at their base scale.
 * startAnimation builds a root AnimatorSet holding one child set per ring, each growing to 1.3
 * times its size and fading to alpha 0, started 200 ms apart. When the root set ends, its listener
 * hides and resets every ring and then calls the RippleCallback registered through setCallBack.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;

public class RipplePadMatch extends RelativeLayout {
    private static final String TAG = "RipplePad2";

    private static final int RIPPLE_COUNT = 3;

    private static final float MAX_SCALE = 1.3f;
    private static final float TARGET_ALPHA = 0.0f;

    private static final int SCALE_DURATION = 1300;
    private static final int ALPHA_DURATION = 1000;
    private static final int STAGGER_DELAY = 200;


    private AnimatorSet rootSet;
    private RippleRingView[] ripples = new RippleRingView[RIPPLE_COUNT];
    /**
     * One base scale per ring, indexed like ripples; the end listener returns each ring to this
     * scale.
     */
    private static final float[] BASE_SCALES = new float[]{1.0f, 1.0f, 1.0f};

    public interface RippleCallback{
        void onRippleFinished();
    }
    private RippleCallback callback;
    private int rippleColorResId = R.color.ripple_color;

    private Context context;
    public RipplePadMatch(Context context, AttributeSet attrs){
        super( context, attrs );
        this.context = context;
        initRipples();
    }

    /**
     * Each ring gets id i+1 (1 to 3), the current color resource, its base scale and INVISIBLE
     * state, and square params sized by its own ripple width. The params are centred so all three
     * rings overlap.
     */
    private void initRipples(){
        for (int i = 0; i < ripples.length; i++){
            ripples[i] = new RippleRingView(context);
            ripples[i].setId(i+1);
            ripples[i].setColorResId(rippleColorResId);
            ripples[i].setScaleX(BASE_SCALES[i]);
            ripples[i].setScaleY(BASE_SCALES[i]);
            ripples[i].setVisibility(View.INVISIBLE);
            LayoutParams rplrp = new LayoutParams(ripples[i].getRippleWidth(), ripples[i].getRippleWidth());
            rplrp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(ripples[i], rplrp);
        }
    }

    private boolean isAnimationRunning(){
        boolean flag = false;

        if (rootSet != null) {
            Log.e(TAG, "mRoot.isRunning: " + rootSet.isRunning());
            flag = rootSet.isRunning();
        }

        return flag;
    }


    /**
     * end() jumps the rings to their final values and fires the root end listener, so the rings
     * are reset and the callback still runs.
     */
    private void cancelAnimation(){
        if (rootSet != null) {
            if( rootSet.isRunning() ){
                Log.e(TAG, "mRoot.end()" );
                rootSet.end();
            }
        }
    }

    /**
     * Builds a fresh root set on each call. Timeline: ring 0 scales over 0–1300 ms, ring 1 over
     * 200–1500 ms and ring 2 over 400–1700 ms. Each fade finishes 300 ms before its scale, so
     * rings are fully transparent for the end of their growth, and the whole set ends at 1700 ms.
     * Separate play calls with no ordering let the child sets start together, and only their own
     * start delays stagger them.
     */
    private void startAnimation(){
        rootSet = new AnimatorSet();

        for (int i = 0; i < ripples.length; i++){
            final ImageView ripple = ripples[i];
            AnimatorSet childSet = new AnimatorSet();
            // Despite the variable name, this animator drives scaleX; with moveY it grows the ring
            // from its current scale to MAX_SCALE.
            final ObjectAnimator alpha = ObjectAnimator.ofFloat(ripples[i], "scaleX", MAX_SCALE);
            ObjectAnimator moveY = ObjectAnimator.ofFloat(ripples[i], "scaleY", MAX_SCALE);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(ripples[i], "alpha", TARGET_ALPHA);

            // Only the start callback does work: it makes this ring visible when its child set
            // starts.
            AnimatorListenerAdapter ada = new AnimatorListenerAdapter() {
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
            };
            childSet.addListener(ada);

            alpha.setDuration(SCALE_DURATION);
            moveY.setDuration(SCALE_DURATION);
            fadeOut.setDuration(ALPHA_DURATION);

            childSet.playTogether(alpha, moveY, fadeOut);
            childSet.setStartDelay(i * STAGGER_DELAY);
            rootSet.play(childSet);
        }
        // Scale and alpha go back to their starting values before the callback runs, so a
        // following startAnimation begins from the same state.
        rootSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e(TAG, "mRoot, onAnimationEnd: ");
                for (int i = 0; i < ripples.length; i++) {
                    ripples[i].setVisibility(View.INVISIBLE);
                    ripples[i].setScaleX(BASE_SCALES[i]);
                    ripples[i].setScaleY(BASE_SCALES[i]);
                    ripples[i].setAlpha(1.0f);
                }
                if(callback != null){
                    RippleCallback finishedCallback = callback;
                    finishedCallback.onRippleFinished();
                }
            }
        });
        rootSet.start();
    }
    public void setCallBack(RippleCallback cb){
        callback = cb;
    }
    /**
     * Applies the new color to all three existing rings at once.
     */
    public void setRippleColorResId(int resId){
        rippleColorResId = resId;
        for(int i = 0;i < ripples.length;i++){
            ripples[i].setColorResId(rippleColorResId);
        }
    }

}
