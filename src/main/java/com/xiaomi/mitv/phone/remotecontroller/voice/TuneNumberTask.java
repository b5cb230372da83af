/*
 * Runnable that playChannel posts when a positive channel number was spoken. Running it turns the
 * number into decimal text, for example 15 into "15", and sends it with
 * ChannelManager.sendCustomChannelIr.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;

final class TuneNumberTask implements Runnable {
    private final int channelNumber;
    private final ChannelManager epg;

    private TuneNumberTask(ChannelManager epg, int channelNumber) {
        this.epg = epg;
        this.channelNumber = channelNumber;
    }

    public static Runnable create(ChannelManager epg, int channelNumber) {
        return new TuneNumberTask(epg, channelNumber);
    }

    @Override
    public final void run() {
        ChannelManager.sendCustomChannelIr(String.valueOf(channelNumber));
    }
}
