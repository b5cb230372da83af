/*
 * Adapts the ad loader's load callback to a VideoChinaHomeView: each instance holds one view and
 * hands every loaded AdInfo straight to that view's onAdLoaded, so the view gets ad results
 * without implementing the loader interface itself.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import com.xiaomi.mitv.phone.remotecontroller.ad.AdDataLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;

final class AdCallback implements AdDataLoader.AdLoadCallback {
    private final VideoChinaHomeView videoChinaHomeView;

    AdCallback(VideoChinaHomeView videoChinaHomeView) {
        super();
        this.videoChinaHomeView = videoChinaHomeView;
    }

    private static AdDataLoader.AdLoadCallback createCallback(VideoChinaHomeView videoChinaHomeView) {
        return new AdCallback(videoChinaHomeView);
    }

    private static AdDataLoader.AdLoadCallback createCallbackCopy(VideoChinaHomeView videoChinaHomeView) {
        return new AdCallback(videoChinaHomeView);
    }

    @Override
    public final void onAdLoaded(AdInfo info) {
        this.videoChinaHomeView.onAdLoaded(info);
    }
}
