/*
 * Supplies the dismiss listener that the guide fragment hands to the host activity's device panel,
 * built through the static factory around that fragment.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.widget.PopupWindow;

final class EpgDismissListener implements PopupWindow.OnDismissListener {
    private final EpgGuideFragment fragment;

    private EpgDismissListener(EpgGuideFragment fragment) {
        this.fragment = fragment;
    }

    public static PopupWindow.OnDismissListener newDismissListener(
            EpgGuideFragment epgGuideFragment) {
        return new EpgDismissListener(epgGuideFragment);
    }

    @Override
    public void onDismiss() {

    }
}
