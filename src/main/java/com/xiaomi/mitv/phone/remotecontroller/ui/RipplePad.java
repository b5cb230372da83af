/*
 * Builds concentric circle views of growing size around a shared center and animates their scale
 * and alpha to make ripple effects. The constructor creates every circle at once; startRipple
 * grows them in from nothing, then expands the inner ones to the outermost size and reports that
 * second phase to the caller's listener. The pulse and wave loops restart from their own end
 * callbacks until stopRequested is set, which is checked only when a cycle ends.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.RelativeLayout;

import com.evlerio.airkan.common.AirkanLog;

import java.util.ArrayList;
import java.util.List;

public final class RipplePad extends RelativeLayout {
    private int outerSize;
    private int innerSize;
    private int circleCount;
    /**
     * Index 0 is the smallest circle and the last index the largest; strokeWidths and alphas are
     * read by the same index.
     */
    CircleImageView2[] circles;
    private int[] strokeWidths;
    private int colorResId;
    private float[] alphas;
    /**
     * Read by the end listeners of the pulse and wave loops; setting it lets the running cycle
     * finish but keeps the next one from being scheduled.
     */
    boolean stopRequested = false;

    /**
     * strokeWidths and alphas must each hold at least circleCount entries, since createCircles
     * indexes both for every circle.
     */
    public RipplePad(Context context, int outerSize, int innerSize, int circleCount, int[] strokeWidths, float[] alphas, int colorResId) {
        super(context);

        this.circleCount = circleCount;
        this.outerSize = outerSize;
        this.innerSize = innerSize;
        this.colorResId = colorResId;
        circles = new CircleImageView2[circleCount];
        this.strokeWidths = strokeWidths;
        this.alphas = alphas;

        createCircles();
    }

    private void createCircles() {
        for (int i = 0; i < circles.length; i++) {
            CircleImageView2 circleView = new CircleImageView2(getContext());

            circleView.setStrokeWidth(strokeWidths[i]);
            circleView.setAlpha(alphas[i]);
            circleView.setColorResId(colorResId);
            circles[i] = circleView;

            // Widths step evenly from inner to outer using integer division: outer 300, inner 100
            // and four circles give a step of 50 and widths 150, 200, 250, 300; with outer 310 the
            // step is 52, so the last circle is 308, short of outerSize.
            int width = innerSize + ((outerSize - innerSize) / circles.length) * (i + 1);
            new StringBuilder("1:").append((outerSize - innerSize) / circles.length).append("width: ").append(width);
            circleView.setRealWidth(width);
            LayoutParams lp = new LayoutParams(width, width);
            // Centering every circle in the parent keeps them concentric whatever their size.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(circleView, lp);
        }
    }

    private void requestStop() {
        stopRequested = true;
    }

    private void resumePulse() {
        // The flag must be cleared first, because a loop that ended under a stop request does not
        // restart on its own.
        stopRequested = false;
        animatePulse();
    }

    private void animatePulse() {
        // Every cycle starts from scale 0.6 and full opacity, so each pulse replays identically.
        for (int i = 0; i < circles.length; i++) {
            ((CircleImageView2) circles[i]).setScaleX(0.6f);
            ((CircleImageView2) circles[i]).setScaleY(0.6f);
            ((CircleImageView2) circles[i]).setAlpha(1f);
        }

        final AnimatorSet a = new AnimatorSet();
        List<Animator> as = new ArrayList<Animator>();

        for (int i = 0; i < circles.length; i++) {
            AnimatorSet b = new AnimatorSet();

            final ObjectAnimator animationX = ObjectAnimator.ofFloat(circles[i], "scaleX", 1f);
            animationX.setDuration(1000);
            final ObjectAnimator animationY = ObjectAnimator.ofFloat(circles[i], "scaleY", 1f);
            animationY.setDuration(1000);
            // Each circle fades from opaque to its own configured alpha while growing to full size
            // over one second; all circles run together.
            final ObjectAnimator animationA = ObjectAnimator.ofFloat(circles[i], "alpha", alphas[i]);
            animationA.setDuration(1000);

            b.playTogether(animationX, animationY, animationA);
            as.add(b);
        }

        a.playTogether(as);

        // restart the pulse right after it ends until a stop is requested
        a.addListener(new Animator.AnimatorListener() {
            public final void onAnimationCancel(final Animator animation) {
            }

            public final void onAnimationEnd(final Animator animation) {
                if (stopRequested == false) {
                    // Posting with no delay schedules the next cycle on the view's message queue
                    // instead of starting it inside the end callback.
                    RipplePad.this.postDelayed(new Runnable() {
                        public final void run() {
                            animatePulse();
                        }
                    }, 0);
                }
            }

            public final void onAnimationRepeat(final Animator animation) {
            }

            public final void onAnimationStart(final Animator animation) {
            }
        });
        a.start();
    }

    private void playWave() {
        for (int i = 0; i < circles.length; i++) {
            // Circles start hidden and each appears only when its own growth step starts, so the
            // wave builds outward one ring at a time.
            circles[i].setVisibility(INVISIBLE);
        }

        final AnimatorSet a = new AnimatorSet();
        List<Animator> as = new ArrayList<Animator>();

        for (int i = 0; i < circles.length; i++) {
            float scale;
            if (i == 0) {
                scale = 0.9f;
            } else {
                // Circle i starts at the width of the circle inside it: widths 150 and 200 give
                // the second circle a start scale of 0.75. This reads laid-out widths, so the
                // views must already be measured.
                scale = ((float) circles[i - 1].getWidth()) / circles[i].getWidth();
            }

            AirkanLog.logError("CommonRipplePad", "i: " + i + " scale: " + scale);

            circles[i].setScaleX((scale));
            circles[i].setScaleY((scale));

            final CircleImageView2 circle = circles[i];
            AnimatorSet b = new AnimatorSet();

            final ObjectAnimator animationX = ObjectAnimator.ofFloat(circle, "scaleX", 1f);
            animationX.setDuration(200);
            final ObjectAnimator animationY = ObjectAnimator.ofFloat(circle, "scaleY", 1f);
            animationY.setDuration(200);

            b.playTogether(animationX, animationY);
            b.addListener(new Animator.AnimatorListener() {
                public final void onAnimationCancel(final Animator animation) {
                }

                public final void onAnimationEnd(final Animator animation) {
                }

                public final void onAnimationRepeat(final Animator animation) {
                }

                public final void onAnimationStart(final Animator animation) {
                    circle.setVisibility(VISIBLE);
                }
            });

            as.add(b);
        }

        // Steps run one after another, 200 ms each, after a 100 ms delay.
        a.setStartDelay(100);
        a.playSequentially(as);
        a.addListener(new Animator.AnimatorListener() {
            public final void onAnimationCancel(final Animator animation) {
            }

            public final void onAnimationEnd(final Animator animation) {
                // The next wave is scheduled 500 ms after the last ring finishes, unless a stop
                // was requested meanwhile.
                if (stopRequested == false) {
                    RipplePad.this.postDelayed(new Runnable() {
                        public final void run() {
                            playWave();
                        }
                    }, 500);
                }
            }

            public final void onAnimationRepeat(final Animator animation) {
            }

            public final void onAnimationStart(final Animator animation) {
            }
        });
        a.start();
    }

    /**
     * The caller's listener is attached only to the expansion phase, so its start and end
     * callbacks fire when the inner circles begin and finish expanding, not when the grow-in
     * begins.
     */
    public final void startRipple(Animator.AnimatorListener listener) {
        for (int i = 0; i < circles.length; i++) {
            circles[i].setScaleX(0f);
            circles[i].setScaleY(0f);
            circles[i].setAlpha(0f);
        }
        AnimatorSet b = new AnimatorSet();
        AnimatorSet a = new AnimatorSet();

        for (int i = 0; i < circles.length; i++) {
            final ObjectAnimator animationX = ObjectAnimator.ofFloat(circles[i], "scaleX", 1f);
            final ObjectAnimator animationY = ObjectAnimator.ofFloat(circles[i], "scaleY", 1f);
            final ObjectAnimator animationA = ObjectAnimator.ofFloat(circles[i], "alpha", alphas[i]);

            // Separate play calls on one set have no ordering between them, so all circles grow
            // and fade in at the same time with the default animator duration.
            a.play(animationX).with(animationY).with(animationA);
        }
        AnimatorSet c = new AnimatorSet();
        // Reads the stored realWidth set in createCircles, so no layout pass is needed here.
        float maxSize = circles[circles.length - 1].getRealWidth();
        AirkanLog.logError("CommonRipplePad", "maxSize : " + maxSize);
        // The last circle already has the target size and is skipped; widths 150 and 300 give the
        // first circle a scale of 2.0.
        for (int i = 0; i < circles.length - 1; i++) {
            float scale = maxSize / (circles[i].getRealWidth());
            final ObjectAnimator animationX2 = ObjectAnimator.ofFloat(circles[i], "scaleX", scale);
            final ObjectAnimator animationY2 = ObjectAnimator.ofFloat(circles[i], "scaleY", scale);
            c.playTogether(animationX2, animationY2);
        }
        c.addListener(listener);
        b.playSequentially(a, c);
        b.start();
    }
}
