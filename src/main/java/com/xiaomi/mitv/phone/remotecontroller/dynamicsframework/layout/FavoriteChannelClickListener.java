package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

/**
 * Holds no state, so one shared instance serves every view. The clicked view is handed to
 * FavoriteChannelView.deleteChannel.
 */
final class FavoriteChannelClickListener implements View.OnClickListener {
    private static final FavoriteChannelClickListener instance = new FavoriteChannelClickListener();
    private FavoriteChannelClickListener() {}

    public static View.OnClickListener getInstance() {
        return instance;
    }
    @Override
    final public void onClick(View v) {
        FavoriteChannelView.deleteChannel(v);
    }
}
