package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.swiperefresh;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/** The easing of the refresh indicator's pulses. */
final class InterpolatorFactory {
    private InterpolatorFactory() {
    }

    static Interpolator createInterpolator() {
        return new AccelerateDecelerateInterpolator();
    }
}
