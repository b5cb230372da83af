package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.view.View;

import com.xiaomi.mitv.epg.model.Channel;

/**
 * Binds one channel to a click and forwards it, with the layout, to
 * EpgDetailPullLayout.accessHandleChannelClick (the IR switch). The clicked view is ignored.
 */
final class ChannelClickListener implements View.OnClickListener {

    private final EpgDetailPullLayout layout;
    private final Channel channel;

    private ChannelClickListener(EpgDetailPullLayout layout, Channel channel) {
        this.layout = layout;
        this.channel = channel;
    }

    /**
     * This is the only way to get an instance, since the constructor is private.
     */
    public static View.OnClickListener of(EpgDetailPullLayout layout, Channel channel) {
        return ChannelClickListener.create(layout, channel);
    }

    @Override
    public final void onClick(View view) {
        EpgDetailPullLayout.accessHandleChannelClick(layout, channel);
    }

    private static View.OnClickListener create(EpgDetailPullLayout layout, Channel channel) {
        return new ChannelClickListener(layout, channel);
    }
}
