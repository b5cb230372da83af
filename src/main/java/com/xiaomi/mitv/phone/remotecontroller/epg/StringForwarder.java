/*
 * Passes DeviceModelManager channel-change callbacks to ChannelManager, handing each channel
 * number string unchanged to switchChannel.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;

final class StringForwarder implements DeviceModelManager.ChannelListener {
    private final ChannelManager owner;

    StringForwarder(ChannelManager channelManager) {
        this.owner = channelManager;
    }

    @Override
    public final void onChannelChanged(String channelNumberStr) {
        this.owner.switchChannel(channelNumberStr);
    }
}
