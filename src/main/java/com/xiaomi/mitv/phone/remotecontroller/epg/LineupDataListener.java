/*
 * Adapts a ChannelManager to EpgManager.OnDataUpdated for lineup updates, passing each payload
 * unchanged to onChannelsUpdated, the same target ChannelDataListener uses.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import com.xiaomi.mitv.epg.EpgManager;

/**
 * Forwards lineup updates to ChannelManager.onChannelsUpdated for the manager given to create.
 */
final class LineupDataListener implements EpgManager.OnDataUpdated {
    private final ChannelManager channelManager;

    private LineupDataListener(ChannelManager manager) {
        this.channelManager = manager;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static EpgManager.OnDataUpdated create(ChannelManager manager) {
        return new LineupDataListener(manager);
    }

    @Override
    public final void onDataUpdated(final Object object) {
        channelManager.onChannelsUpdated(object);
    }
}
