/*
 * Receives the loaded ad from the ad data loader and hands it to the owning TV fragment's bindAd,
 * unchanged.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import com.xiaomi.mitv.phone.remotecontroller.ad.AdDataLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;

final class TvFragmentAdListener implements AdDataLoader.AdLoadCallback {
    private final TvFragment owner;

    TvFragmentAdListener(TvFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded(AdInfo ad) {
        owner.bindAd(ad);
    }
}
