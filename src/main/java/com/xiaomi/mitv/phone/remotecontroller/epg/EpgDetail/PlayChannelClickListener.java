package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.view.View;

import com.xiaomi.mitv.epg.model.Channel;

/**
 * Captures a pull layout and a channel when created. Every click passes both to
 * EpgDetailPullLayout.accessPlayChannel (play on the phone), whichever view was clicked.
 */
final class PlayChannelClickListener implements View.OnClickListener {
    private final EpgDetailPullLayout layout;
    private final Channel channel;

    private PlayChannelClickListener(EpgDetailPullLayout epgDetailPullLayout, Channel fgChannel) {
        this.layout = epgDetailPullLayout;
        this.channel = fgChannel;
    }

    public static View.OnClickListener create(EpgDetailPullLayout epgDetailPullLayout, Channel fgChannel) {
        return new PlayChannelClickListener(epgDetailPullLayout, fgChannel);
    }

    private static View.OnClickListener createPrivate(EpgDetailPullLayout epgDetailPullLayout, Channel fgChannel) {
        return new PlayChannelClickListener(epgDetailPullLayout, fgChannel);
    }

    @Override
    public final void onClick(View view) {
        EpgDetailPullLayout.accessPlayChannel(this.layout, this.channel);
    }
}
