/*
 * Specialises GesturePad with a ThumbPadV2, placed in a fixed-size square centred in the parent.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ui.GesturePadThumbPad;

/**
 * 手势板 V2，基于 {@link com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad}。
 */
public class GesturePadV2 extends GesturePad {

  public GesturePadV2(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected final RelativeLayout.LayoutParams createLayoutParams(int thumbPadSize) {
    // The thumbPadSize argument is not used; the side length comes from the margin_800 dimension.
    int padSize = getResources().getDimensionPixelSize(R.dimen.margin_800);
    RelativeLayout.LayoutParams thumbPadLayoutParams = new RelativeLayout.LayoutParams(padSize, padSize);
    thumbPadLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    return thumbPadLayoutParams;
  }

  @Override
  protected GesturePadThumbPad getThumbPad() {
    // Returns a new ThumbPadV2 on each call.
    return new ThumbPadV2(getContext());
  }
}
