/*
 * Runnable that playChannel in VoiceControlStb posts through TaskPoster. Running it sends the
 * stored channel's IR through the static ChannelManager.sendChannelIr, with null as the second
 * argument.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;

final class TuneChannelTask implements Runnable {
    private final Channel channel;
    private final ChannelManager epg;

    private TuneChannelTask(ChannelManager epg, Channel channel) {
        this.epg = epg;
        this.channel = channel;
    }

    public static Runnable create(ChannelManager epg, Channel channel) {
        return new TuneChannelTask(epg, channel);
    }

    @Override
    public final void run() {
        ChannelManager.sendChannelIr(channel, null);
    }
}
