/*
 * A four-widget temperature carousel for an air-conditioner screen: left, centre and right slots
 * show currentTemp-1, currentTemp and currentTemp+1, and a fourth widget waits off-screen. A step
 * up or down runs animateSwitch, which slides all four widgets one slot together, relabels the
 * incoming widget when the animation starts, and at the end rotates centerIndex before handing the
 * end callback to increaseTemp or decreaseTemp, which then change currentTemp. While an animation
 * runs, the animating flag blocks further steps. setCurrTemp skips the animation and only rewrites
 * the labels around the current centre.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * 空调遥控界面温度控件, 更改当前温度时显示的动画
 */
public class ACTempSwitchWidget extends RelativeLayout {
    private static final String EMPTY_TEXT = "";

    /**
     * SCALES and ALPHAS are indexed by slot in the order left, centre, right, hidden: the centre
     * is drawn 1.5 times larger and fully opaque, the others at scale 1 and alpha 0.3.
     */
    private static final int TEMP_COUNT = 4;
    private static final float[] SCALES = new float[] { 1, 1.5f, 1, 1};

    private static final float[] ALPHAS = new float[] {0.3f, 1, 0.3f, 0.3f};
    private static final int ANIMATION_DURATION = 1000;

    /**
     * Neighbour labels outside 16 to 30 are hidden instead of shown, and steps stop at these ends.
     */
    private static final int MIN_TEMP = 16;
    private static final int MAX_TEMP = 30;
    /**
     * Negative margin in pixels that pushes the left and right widgets partly past the edges.
     */
    private static final int OFFSET = 100;

    /**
     * A ring of four children; which element sits in which slot changes after every animation and
     * is tracked only through centerIndex.
     */
    private ACTempratureWidget[] tempWidgets = new ACTempratureWidget[TEMP_COUNT];
    private AnimatorSet animatorSet;
    /**
     * True from the start callback until the end callback has run; while true, animateSwitch does
     * nothing.
     */
    private boolean animating = false;
    private Context context;
    private TempeChangedListener listener;

    /**
     * Array index of the centre widget: the left neighbour is centerIndex-1 mod 4, the right one
     * +1 and the hidden one +2.
     */
    private int centerIndex = 1;
    private int currentTemp = MIN_TEMP;

    /**
     * Only the XML-inflation constructor exists; the children are built and labelled right away,
     * with the centre showing 16.
     */
    public ACTempSwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Index example: with centerIndex 3, first is 2, last is 0 and the hidden widget is 1; with
     * centerIndex 0, first is 3, last is 1, hidden 2. The x values of the three visible slots are
     * read before anything moves, so they serve as the target positions.
     */
    private void animateSwitch(final boolean increaseAnima, final Animator.AnimatorListener animationListener) {
        if (!animating) {
            animatorSet = new AnimatorSet();

            int firstIndex;//第一个显示的index, 会很快移出屏幕
            int lastIndex;
            int rightmostIndex;//隐藏的控件index
            if (centerIndex - 1 >= 0) {
                firstIndex = centerIndex - 1;
            } else {
                firstIndex = centerIndex - 1 + TEMP_COUNT;
            }
            if (centerIndex + 1 >= TEMP_COUNT) {
                lastIndex = (centerIndex + 1) % TEMP_COUNT;
            } else {
                lastIndex = centerIndex + 1;
            }
            if (centerIndex + 2 >= TEMP_COUNT) {
                rightmostIndex = (centerIndex + 2) % TEMP_COUNT;
            } else {
                rightmostIndex = centerIndex + 2;
            }
            final int hideIndex = rightmostIndex;
            Log.e("ACTempSwitchWidget", "mHide first : " + firstIndex + " center : " + centerIndex + " last " + lastIndex + " hide Index: " + hideIndex);

            // x轴位置
            float[] xPos = new float[TEMP_COUNT];
            // 存储三个位置的x值
            xPos[0] = tempWidgets[firstIndex].getX();
            xPos[1] = tempWidgets[centerIndex].getX();
            xPos[2] = tempWidgets[lastIndex].getX();
            xPos[3] = 0; //隐藏的位置

            //调整隐藏的位置
            if (increaseAnima) {
                // The hidden widget is parked one slot spacing beyond the side it will enter from;
                // for example, with centre x 200, right x 400 and a right width of 80, it starts
                // at 400+80+200=680 on an increase.
                tempWidgets[rightmostIndex].setX(xPos[2] + tempWidgets[lastIndex].getWidth() + (xPos[2] - xPos[1]));
            } else {
                tempWidgets[rightmostIndex].setX(xPos[0] - tempWidgets[firstIndex].getWidth() - (xPos[2] - xPos[1]));
            }
            // 第一个控件的目标位置、缩放和透明度
            float xLeftMost = increaseAnima ? -tempWidgets[firstIndex].getWidth()
                    : tempWidgets[centerIndex].getX();
            // On an increase the left widget slides off to minus its width at scale 1 and alpha
            // 0.3; on a decrease it moves to the centre x and grows to 1.5 at full alpha.
            float scaleSmall = increaseAnima ? SCALES[0] : SCALES[1];
            float alphaLeftmost = increaseAnima ? ALPHAS[0] : ALPHAS[1];
            ObjectAnimator mostLeftAnimator = ObjectAnimator.ofFloat(tempWidgets[firstIndex], "x",
                    xLeftMost);
            ObjectAnimator scaleXAnimatorLeftmost = ObjectAnimator.ofFloat(
                    tempWidgets[firstIndex], "scaleX", scaleSmall);
            ObjectAnimator scaleYAnimatorLeftmost = ObjectAnimator.ofFloat(
                    tempWidgets[firstIndex], "scaleY", scaleSmall);
            ObjectAnimator alphaAnimatorLeftmost = ObjectAnimator.ofFloat(tempWidgets[firstIndex], "alpha",
                    alphaLeftmost);

            mostLeftAnimator.setDuration(ANIMATION_DURATION);
            scaleXAnimatorLeftmost.setDuration(ANIMATION_DURATION);
            scaleYAnimatorLeftmost.setDuration(ANIMATION_DURATION);
            alphaAnimatorLeftmost.setDuration(ANIMATION_DURATION);
            // 中间的控件
            int positionIndex = increaseAnima ? 0 : 2;
            // The centre widget moves to the left slot on an increase (index 0) or the right slot
            // on a decrease (index 2) and takes that slot's scale and alpha.
            ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(tempWidgets[centerIndex],
                    "x", xPos[positionIndex]);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(tempWidgets[centerIndex],
                    "scaleX", SCALES[positionIndex]);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(tempWidgets[centerIndex],
                    "scaleY", SCALES[positionIndex]);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tempWidgets[centerIndex],
                    "alpha", ALPHAS[positionIndex]);
            leftAnimator.setDuration(ANIMATION_DURATION);
            scaleXAnimator.setDuration(ANIMATION_DURATION);
            scaleYAnimator.setDuration(ANIMATION_DURATION);
            alphaAnimator.setDuration(ANIMATION_DURATION);

            //最后一位
            float lastControlEndPos; //位移动画结束的位置
            // On a decrease the right widget leaves past the right edge by its width plus one slot
            // spacing, mirroring where the hidden widget is parked on an increase.
            if (increaseAnima) {
                lastControlEndPos = xPos[1];
            } else {
                lastControlEndPos = tempWidgets[lastIndex].getX() + tempWidgets[lastIndex].getWidth()
                        + (tempWidgets[lastIndex].getX() - tempWidgets[centerIndex].getX());
            }

            float endScale = increaseAnima ? SCALES[1] : SCALES[0];
            float endAlpha = increaseAnima? ALPHAS[1] : ALPHAS[0];
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(tempWidgets[lastIndex], "x",
                    lastControlEndPos);
            ObjectAnimator scaleXAnimator3 = ObjectAnimator.ofFloat(tempWidgets[lastIndex],
                    "scaleX", endScale);
            ObjectAnimator scaleYAnimator3 = ObjectAnimator.ofFloat(tempWidgets[lastIndex],
                    "scaleY", endScale);
            ObjectAnimator alphaAnimator3 = ObjectAnimator.ofFloat(tempWidgets[lastIndex], "alpha",
                    endAlpha);
            animator3.setDuration(ANIMATION_DURATION);
            scaleXAnimator3.setDuration(ANIMATION_DURATION);
            scaleYAnimator3.setDuration(ANIMATION_DURATION);
            alphaAnimator3.setDuration(ANIMATION_DURATION);

            //最后隐藏的位移等动画
            int hidePos = increaseAnima ? 2 : 0; //结束位置
            // The hidden widget fills the slot that is left empty on the side it enters from; it
            // has no alpha animator.
            ObjectAnimator hideXAnim = ObjectAnimator.ofFloat(tempWidgets[rightmostIndex], "x",
                    xPos[hidePos]);
            ObjectAnimator hideScaleXAnim = ObjectAnimator.ofFloat(tempWidgets[rightmostIndex],
                    "scaleX", SCALES[hidePos]);
            ObjectAnimator hideScaleYAnim = ObjectAnimator.ofFloat(tempWidgets[rightmostIndex],
                    "scaleY", SCALES[hidePos]);
            hideXAnim.setDuration(ANIMATION_DURATION);
            hideScaleXAnim.setDuration(ANIMATION_DURATION);
            hideScaleYAnim.setDuration(ANIMATION_DURATION);

            // All fifteen animators run together for 1000 ms, so the four widgets move as one
            // rotation.
            animatorSet.playTogether(mostLeftAnimator, scaleXAnimatorLeftmost,
                    scaleYAnimatorLeftmost, alphaAnimatorLeftmost,
                    leftAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator,
                    animator3, scaleXAnimator3, scaleYAnimator3, alphaAnimator3,
                    hideXAnim, hideScaleXAnim, hideScaleYAnim);

            final Animator.AnimatorListener increaseAnimationListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // From here until onAnimationEnd finishes, further calls to animateSwitch are
                    // ignored.
                    animating = true;
                    // 增加的时候将最后面的隐藏控件设为可见
                    if (increaseAnima) {
                        // currentTemp still holds its pre-step value here, so the incoming widget
                        // gets the label two steps away, the outer neighbour of the new centre;
                        // stepping up from 29, 31 exceeds 30 and the widget stays invisible.
                        if (currentTemp + 2 <= MAX_TEMP) {
                            tempWidgets[hideIndex].setVisibility(VISIBLE);
                            tempWidgets[hideIndex].setText(""+(currentTemp+2));
                        } else {
                            tempWidgets[hideIndex].setVisibility(INVISIBLE);
                        }
                    } else { //减少时将最前面的控件设为可见
                        if (currentTemp - 2 >= MIN_TEMP) {
                            tempWidgets[hideIndex].setVisibility(VISIBLE);
                            tempWidgets[hideIndex].setText(""+(currentTemp-2));
                        } else {
                            tempWidgets[hideIndex].setVisibility(INVISIBLE);
                        }
                    }
                    // Because the incoming widget is not in the alpha animations, its side-slot
                    // alpha is fixed here.
                    tempWidgets[hideIndex].setAlpha(ALPHAS[0]);
                    if (animationListener != null) {
                        animationListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (animationListener != null) {
                        animationListener.onAnimationCancel(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 动画结束后更新中间控件的index
                    if (increaseAnima) {
                        // centerIndex rotates one step modulo 4 before the caller's end callback
                        // runs; an increase from 3 gives 0, and a decrease from 0 gives 3.
                        centerIndex = centerIndex + 1 > TEMP_COUNT - 1 ? (centerIndex + 1)%TEMP_COUNT : centerIndex + 1;
                    } else {
                        centerIndex = centerIndex - 1 < 0 ? centerIndex - 1 + TEMP_COUNT : centerIndex - 1;
                    }
                    Log.e("ACTempSwitchWidget", " animation end, mCenterIndex: " + centerIndex);
                    if (animationListener != null) {
                        animationListener.onAnimationEnd(animation);
                    }

                    // Cleared last, so new steps stay blocked while the caller's end callback
                    // changes currentTemp.
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (animationListener != null) {
                        animationListener.onAnimationRepeat(animation);
                    }
                }
            };
            animatorSet.addListener(increaseAnimationListener);
            animatorSet.start();
        }
    }


    // 根据当前温度刷新三个控件的文字
    private void refreshTexts() {
        // Worked example with centerIndex 1 and currentTemp 16: widget 0 is made invisible because
        // 15 is below 16, widget 1 shows 16, and widget 2 shows 17.
        if (currentTemp - 1 >= MIN_TEMP && centerIndex-1 >= 0) {
            tempWidgets[centerIndex-1].setVisibility(VISIBLE);
            tempWidgets[centerIndex-1].setText(""+(currentTemp-1));
        } else {
            tempWidgets[centerIndex-1].setVisibility(INVISIBLE);
        }

        tempWidgets[centerIndex].setVisibility(VISIBLE);
        tempWidgets[centerIndex].setText(""+currentTemp);

        if (currentTemp + 1 <= MAX_TEMP && centerIndex+1 < tempWidgets.length) {
            tempWidgets[centerIndex+1].setVisibility(VISIBLE);
            tempWidgets[centerIndex+1].setText(""+(currentTemp+1));
        } else {
            tempWidgets[centerIndex+1].setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置当前温度, 即中间那个数的温度
     */
    public void setCurrTemp(int currTempe) {
        // The value is stored as given and only the labels change; positions, scales and
        // centerIndex stay as they are.
        this.currentTemp = currTempe;
        refreshTexts();
    }

    private void increaseTemp() {
        // currentTemp grows only in the end callback, after animateSwitch has rotated centerIndex,
        // so the start callback still sees the old value; if a switch is already running, nothing
        // changes.
        if (currentTemp != MAX_TEMP) {
            animateSwitch(true, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    currentTemp++;
                    if (listener != null) {
                        TempeChangedListener changedListener = listener;
                        int newTemp = currentTemp;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

        }
    }

    private void decreaseTemp() {
        // The mirror of increaseTemp: it is blocked at 16, and currentTemp drops only once the
        // slide has finished.
        if (currentTemp > MIN_TEMP) {
            animateSwitch(false, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    currentTemp--;
                    if (listener != null) {
                        TempeChangedListener changedListener = listener;
                        int newTemp = currentTemp;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        }
    }

    /**
     * Each widget takes its slot's scale and alpha by array position; refreshTexts replaces the
     * i+10 labels of widgets 0 to 2, and widget 3 keeps its label until an animation start
     * relabels it.
     */
    private void initViews() {
        for (int i = 0; i < TEMP_COUNT; i++) {
            tempWidgets[i] = new ACTempratureWidget(context);
            tempWidgets[i].setText("" + (i+10));
            tempWidgets[i].setScaleX(SCALES[i]);
            tempWidgets[i].setScaleY(SCALES[i]);
            tempWidgets[i].setAlpha(ALPHAS[i]);

            LayoutParams params =
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The left widget is aligned left and pulled 100 px past the edge, the centre one is
            // centred, and the right one is aligned right and pulled 100 px past; widget 3 sits
            // 1000 px beyond the right edge.
            if (i == 0) {
                params.leftMargin = -OFFSET;
                params.addRule(ALIGN_PARENT_LEFT);
            } else if (i == 1) {
                params.addRule(CENTER_HORIZONTAL);
            } else if (i == 2) {
                params.rightMargin = -OFFSET;
                params.addRule(ALIGN_PARENT_RIGHT);
            } else {
                params.rightMargin = -1000;// 控制右边不可见
                params.addRule(ALIGN_PARENT_RIGHT);
            }
            this.addView(tempWidgets[i], params);
        }
        refreshTexts();
    }


    /**
     * The end callbacks of increaseTemp and decreaseTemp read this field after changing
     * currentTemp; passing null clears it.
     */
    public void setOnTempeChangedListener(TempeChangedListener listener) {
        this.listener = listener;
    }

    public interface TempeChangedListener {
        void onTempeChanged();
    }
}
