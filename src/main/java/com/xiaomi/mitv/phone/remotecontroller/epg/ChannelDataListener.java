/*
 * Adapts a ChannelManager to the EpgManager.OnDataUpdated callback type, so the EPG library can
 * push data updates into that manager.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import com.xiaomi.mitv.epg.EpgManager;

/**
 * Forwards data updates to ChannelManager.onChannelsUpdated for the manager given to create.
 */
final class ChannelDataListener implements EpgManager.OnDataUpdated {
    private final ChannelManager channelManager;

    private ChannelDataListener(ChannelManager manager) {
        this.channelManager = manager;
    }

    /**
     * The constructor is private, so this factory is the only way to obtain a listener.
     */
    public static EpgManager.OnDataUpdated create(ChannelManager manager) {
        return new ChannelDataListener(manager);
    }

    @Override
    public final void onDataUpdated(final Object object) {
        channelManager.onChannelsUpdated(object);
    }
}
