/*
 * Adapts a ValueAnimator to an EpgDetailInfoFragment: on each animation frame, the held fragment
 * and the animator are passed to the fragment's static updateHeight method.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.animation.ValueAnimator;

final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final EpgDetailInfoFragment fragment;

    private AnimationUpdateListener(EpgDetailInfoFragment epgDetailInfoFragment) {
        this.fragment = epgDetailInfoFragment;
    }

    public static ValueAnimator.AnimatorUpdateListener create(EpgDetailInfoFragment epgDetailInfoFragment) {
        return new AnimationUpdateListener(epgDetailInfoFragment);
    }

    private static ValueAnimator.AnimatorUpdateListener createPrivate(EpgDetailInfoFragment epgDetailInfoFragment) {
        return new AnimationUpdateListener(epgDetailInfoFragment);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Nothing is read from the animator here; the fragment's method receives the animator
        // itself and works from it.
        EpgDetailInfoFragment.updateHeight(this.fragment, valueAnimator);
    }
}
