package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import com.xiaomi.mitv.phone.assistant.ui.dialog.DpadModePopup;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

/**
 * Stores the d-pad mode picked in the popup and applies it to the TV page.
 */
final class DpadModeListener implements DpadModePopup.OnModeSelectListener {
    private final TvFragment fragment;

    DpadModeListener(TvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onModeSelected(int selected) {
        NetworkUtils2.setTvDpadMode(fragment.getContext(), selected);
        fragment.applyDpadMode();
    }
}
