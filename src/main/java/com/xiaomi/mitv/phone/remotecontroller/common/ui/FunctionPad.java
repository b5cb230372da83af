/*
 * A square pad of a fixed size that stacks an inflated four-button layout, a centered circle image
 * and a centered RipplePad. showWithAnimation resets the selection and runs the ripple; when the
 * ripple starts, the buttons scale and fade in, and when it ends, the circle replaces the ripple.
 * selectButton then fades the buttons and turns the pressed circle toward the chosen one.
 * Subclasses change the circle image, turn highlighting off or swap button images through the
 * protected hooks.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ui.RipplePad;

public class FunctionPad extends RelativeLayout {

    private int size;
    /**
     * -1 means no button is highlighted; selectButton skips calls that repeat the current index.
     */
    int selectedIndex = -1;

    View buttonsView;
    /**
     * Index order matters: 0 to 3 hold the views with the volup, menu, voldown and back ids, and
     * selectButton maps these indices to rotations while setOrientationImageViewResIds maps them
     * to images.
     */
    private ImageView[] functionButtons = new ImageView[4];

    ImageView circleView;
    RipplePad rippleView;

    public FunctionPad(Context context, int size) {
        super(context);
        this.size = size;
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent and sized by addView, so findViewById below
        // finds the buttons only because they are now children of this pad.
        buttonsView = LayoutInflater.from(getContext()).inflate(R.layout.pad_function_buttons, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        addView(buttonsView, params);

        functionButtons[0] = (ImageView) findViewById(R.id.function_pad_volup_button);
        functionButtons[1] = (ImageView) findViewById(R.id.function_pad_menu_button);
        functionButtons[2] = (ImageView) findViewById(R.id.function_pad_voldown_button);
        functionButtons[3] = (ImageView) findViewById(R.id.function_pad_back_button);

        circleView = new ImageView(getContext());

        LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(CENTER_IN_PARENT);
        // getCircleImageResId runs during construction, before a subclass's own fields are set, so
        // overrides must return a value that needs no instance state.
        circleView.setImageResource(getCircleImageResId());
        circleView.setVisibility(View.INVISIBLE);
        addView(circleView, params1);

        // The ripple is sized to the circle drawable's intrinsic width, so the drawable must have
        // one, and the ripple's box matches the circle's footprint.
        int circleSize = circleView.getDrawable().getIntrinsicWidth();
        int minSize = (int) getResources().getDimension(R.dimen.margin_450);
        int spacing = 5;
        int[] ringWidths = new int[]{2, 3, 4, 5, 6};
        float[] colorStops = new float[]{0.4f, 0.5f, 0.6f, 0.7f, 0.9f, 1.0f};
        rippleView = new RipplePad(getContext(), circleSize, minSize, spacing, ringWidths, colorStops, R.color.white_40_percent);
        params1 = new LayoutParams(circleSize, circleSize);
        params1.addRule(CENTER_IN_PARENT);
        addView(rippleView, params1);
    }

    private void showWithAnimation() {
        selectedIndex = -1;
        buttonsView.setVisibility(View.INVISIBLE);
        buttonsView.setScaleX(0.4f);
        buttonsView.setScaleY(0.4f);
        buttonsView.setAlpha(0.2f);
        final AnimatorSet set = new AnimatorSet();
        // The whole pad becomes visible while buttonsView stays invisible until the scale passes
        // 80 percent, so the buttons appear only once they are nearly full size.
        setVisibility(VISIBLE);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(buttonsView, "scaleX", 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(buttonsView, "scaleY", 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(buttonsView, "alpha", 1f);
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator val) {
                if (val.getAnimatedFraction() > 0.8f) {
                    buttonsView.setVisibility(View.VISIBLE);
                }
            }
        });
        set.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);

        rippleView.startRipple(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                Log.e("FunctionPad2", "onAnimationEnd ");
                // When the ripple ends, the static circle takes its place.
                circleView.setVisibility(View.VISIBLE);
                rippleView.setVisibility(View.INVISIBLE);
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }

            @Override
            public final void onAnimationStart(Animator animation) {
                // The button animation starts from the ripple's start callback, tying both
                // animations to the same moment.
                set.start();
            }
        });
    }

    private void hide() {
        setVisibility(View.INVISIBLE);
    }

    public final void selectButton(int index) {
        // Example: selectButton(2) fades button 2 to 0.3 and buttons 0, 1 and 3 to 0, and shows
        // the pressed circle rotated 180 degrees. selectButton(-1) restores every button to full
        // opacity with the normal circle. An index outside -1..3 fades all four buttons to 0 and
        // leaves the circle unchanged.
        if (shouldShowCircle() && selectedIndex != index) {
            selectedIndex = index;
            final AnimatorSet set = new AnimatorSet();
            for (int i = 0; i < 4; i++) {
                if (index == -1) {
                    circleView.setImageResource(R.drawable.circle_normal);
                    set.play(ObjectAnimator.ofFloat(functionButtons[i], "alpha", 1f));
                } else if (i == index) {
                    set.play(ObjectAnimator.ofFloat(functionButtons[i], "alpha", 0.3f));
                    circleView.setImageResource(R.drawable.circle_pressed);
                    if (i == 0) {
                        // up
                        circleView.setRotation(0);
                    } else if (i == 2) {
                        // down
                        circleView.setRotation(180);
                    } else if (i == 3) {
                        // left
                        circleView.setRotation(270);
                    } else if (i == 1) {
                        // right
                        circleView.setRotation(90);
                    }
                } else {
                    set.play(ObjectAnimator.ofFloat(functionButtons[i], "alpha", 0.0f));
                }
            }
            set.start();
        }
    }

    /**
     * Subclasses return false to make selectButton do nothing.
     */
    protected boolean shouldShowCircle() {
        return true;
    }

    protected int getCircleImageResId() {
        return  R.drawable.circle_normal;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored and size is passed for both dimensions.
        super.onMeasure(size, size);
    }

    protected void setOrientationImageViewResIds(int[] resIds) {
        // Arrays of any length other than four are ignored; a -1 entry clears the image at that
        // index.
        if (resIds != null && resIds.length == 4) {
            for(int i = 0; i < resIds.length; ++i) {
                if(resIds[i] != -1) {
                    functionButtons[i].setImageResource(resIds[i]);
                } else {
                    functionButtons[i].setImageDrawable(null);
                }
            }
        }
    }
}
