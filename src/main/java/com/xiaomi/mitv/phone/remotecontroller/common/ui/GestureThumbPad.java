/*
 * Builds a gesture-pad thumb from two stacked children. The first is a RipplePad sized by the
 * margin_300 dimension. Drawn above it is a solid CircleImageView2 sized by margin_150 and centred
 * in the layout, and both use gesture_pad_thumb_color. refresh replaces the inherited behaviour
 * with a half-second fade of the whole view to zero alpha.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ui.CircleImageView2;
import com.xiaomi.mitv.phone.remotecontroller.ui.GesturePadThumbPad;
import com.xiaomi.mitv.phone.remotecontroller.ui.RipplePad;

public final class GestureThumbPad extends GesturePadThumbPad {

  private ImageView[] thumbViews;
  private int[] thumbLevels;

  public GestureThumbPad(Context context) {
    super(context);
    this.thumbViews = new ImageView[4];
    this.thumbLevels = new int[] { 5, 4, 3, 2 };
    // getDimension yields pixels as a float and the cast drops the fraction; the same circleSize
    // value goes to both the RipplePad and the centre circle.
    int circleSize = (int) getResources().getDimension(R.dimen.margin_150);
    int rippleSize = (int) getResources().getDimension(R.dimen.margin_300);
    // Added first so the circle added afterwards draws over it; with no layout rule,
    // RelativeLayout places the ripple at its top-left corner.
    addView(
        new RipplePad(getContext(), rippleSize, circleSize, 4, new int[] { 5,
            4, 3, 2 }, new float[] { 1.0f, 0.9f, 0.6f, 0.4f },
            R.color.gesture_pad_thumb_color), new RelativeLayout.LayoutParams(
            rippleSize, rippleSize));
    final CircleImageView2 circle = new CircleImageView2(getContext());
    circle.setSolid(true);
    circle.setColorResId(R.color.gesture_pad_thumb_color);
    circle.setRealWidth(circleSize);
    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        circleSize, circleSize);
    // The circle sits in the middle of the ripple.
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(circle, layoutParams);
  }

  /**
   * Repeats the constructor's setup; each call adds one more ripple and circle above the children
   * already present.
   */
  private void addThumbViews() {
    int circleSize = (int) getResources().getDimension(R.dimen.margin_150);
    int rippleSize = (int) getResources().getDimension(R.dimen.margin_300);
    addView(
        new RipplePad(getContext(), rippleSize, circleSize, 4, new int[] { 5,
            4, 3, 2 }, new float[] { 1.0f, 0.9f, 0.6f, 0.4f },
            R.color.gesture_pad_thumb_color), new RelativeLayout.LayoutParams(
            rippleSize, rippleSize));
    final CircleImageView2 circle = new CircleImageView2(getContext());
    circle.setSolid(true);
    circle.setColorResId(R.color.gesture_pad_thumb_color);
    circle.setRealWidth(circleSize);
    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        circleSize, circleSize);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(circle, layoutParams);
  }

  @Override
  public final void refresh() {
    // With a single value the animator runs from the current alpha to 0, and the view stays
    // transparent once the 500 ms run ends.
    final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0.0f });
    fadeOut.setDuration(500L);
    fadeOut.start();
  }
}
