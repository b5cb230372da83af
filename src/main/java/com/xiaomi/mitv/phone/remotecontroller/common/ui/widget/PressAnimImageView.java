/*
 * Image view that plays a press ripple. Each call to playPressAnimation grows the pressed-button
 * image from a tenth of its size to full size over 600 ms, then fades it to transparent over
 * another 600 ms. At the end the view is hidden and its alpha restored to 1, so the next press
 * starts fully opaque.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlerio.flvuk.remotecontroller.R;

public final class PressAnimImageView extends ImageView {
    private AnimatorSet animatorSet;

    public PressAnimImageView(Context context) {
        super(context);
        setImageResource(R.drawable.remote_button_pressed);
    }


    private void resetPressedImage(){
        setImageResource(R.drawable.remote_button_pressed);
    }


    public final void playPressAnimation() {
        // end jumps a running set to its final values and fires onAnimationEnd, so a rapid second
        // press hides the view and resets alpha before restarting.
        if ((animatorSet != null) && (animatorSet.isRunning())) {
            animatorSet.end();
        }
        setScaleX(0.1F);
        setScaleY(0.1F);
        animatorSet = new AnimatorSet();
        AnimatorSet localAnimatorSet = new AnimatorSet();

        // With a single target value the animator starts from the current property value, which is
        // the 0.1 set just above, and runs to 1.0.
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{1.0F});
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{1.0F});

        objectAnimatorScaleX.setDuration(600);
        objectAnimatorScaleY.setDuration(600);
        localAnimatorSet.playTogether(new Animator[]{objectAnimatorScaleX, objectAnimatorScaleY});

        ObjectAnimator localObjectAnimatorAlpha = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0F});
        localObjectAnimatorAlpha.setDuration(600);

        // The scale pair finishes its 600 ms before the 600 ms fade begins, giving 1200 ms in
        // total.
        animatorSet.playSequentially(new Animator[]{localAnimatorSet, localObjectAnimatorAlpha});
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is reset only after hiding, so the view stays invisible between presses
                // rather than fully transparent.
                setVisibility(View.INVISIBLE);

                setAlpha(1.f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
            }
        });

        animatorSet.start();
    }
}
