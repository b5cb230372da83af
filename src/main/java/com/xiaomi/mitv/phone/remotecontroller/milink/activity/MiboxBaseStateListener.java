package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import com.xiaomi.mitv.phone.remotecontroller.milink.RemoteInputPopup;

final class MiboxBaseStateListener implements RemoteInputPopup.StateListener {
    private final MiboxBaseRCActivity activity;

    MiboxBaseStateListener(MiboxBaseRCActivity activity) {
        this.activity = activity;
    }

    private static RemoteInputPopup.StateListener create(MiboxBaseRCActivity activity) {
        return new MiboxBaseStateListener(activity);
    }

    /**
     * Passes the input popup's state unchanged to setInputEnabled; this listener does no filtering,
     * so every notification reaches the activity.
     */
    @Override
    public final void onStateChanged(boolean enabled) {
        activity.setInputEnabled(enabled);
    }
}
