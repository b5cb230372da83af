/*
 * When an animation finishes, writes the height fixed at construction into the held fragment's
 * infoView layout params, so the view ends at exactly that value whatever the last animated frame
 * set.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

final class HeightAnimatorListener extends AnimatorListenerAdapter {
    final EpgDetailInfoFragment fragment;
    final int height;

    HeightAnimatorListener(EpgDetailInfoFragment epgDetailInfoFragment, int i) {
        this.fragment = epgDetailInfoFragment;
        this.height = i;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        ViewGroup.LayoutParams layoutParams = this.fragment.infoView.getLayoutParams();
        layoutParams.height = this.height;
        this.fragment.infoView.setLayoutParams(layoutParams);
    }
}
