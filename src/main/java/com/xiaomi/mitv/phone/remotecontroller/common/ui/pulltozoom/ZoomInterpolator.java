/*
 * Shared stateless interpolator that passes each input to PullToZoomLayout.easeOutQuint, so the
 * release zoom moves fast at first and settles near its end.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.pulltozoom;

import android.view.animation.Interpolator;

final class ZoomInterpolator implements Interpolator {

  private static final ZoomInterpolator INSTANCE;

  static {
    INSTANCE = new ZoomInterpolator();
  }

  private ZoomInterpolator() {}

  public static Interpolator getInstance() {
    return ZoomInterpolator.INSTANCE;
  }

  @Override
  public final float getInterpolation(final float input) {
    return PullToZoomLayout.easeOutQuint(input);
  }
}
