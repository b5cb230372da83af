/*
 * Forwards each ad load result from the ad data loader straight to the owning activity's
 * onAdLoaded, passing the ad object unchanged.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import com.xiaomi.mitv.phone.remotecontroller.ad.AdDataLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;

final class ACRCAdListener implements AdDataLoader.AdLoadCallback {
    private final ACRCActivityKKV52 owner;

    ACRCAdListener(ACRCActivityKKV52 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded(AdInfo ad) {
        owner.onAdLoaded(ad);
    }
}
