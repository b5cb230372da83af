/*
 * Links ChannelManager change notifications to a program reload on one detail activity. The
 * package-private constructor and both private factories each bind a new listener to the activity
 * they are given, which it keeps for its whole lifetime.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;

/**
 * A ChannelManager listener; every change notification calls reloadProgram on the stored
 * activity.
 */
final class EpgTabSwitchCallback implements ChannelManager.ChangeListener {

    private final EPGDetailActivityV53 activity;

    EpgTabSwitchCallback(EPGDetailActivityV53 activity) {
        this.activity = activity;
    }

    private static ChannelManager.ChangeListener create(EPGDetailActivityV53 activity) {
        return new EpgTabSwitchCallback(activity);
    }

    private static ChannelManager.ChangeListener createAlt(EPGDetailActivityV53 activity) {
        return new EpgTabSwitchCallback(activity);
    }

    @Override
    public final void onChanged() {
        this.activity.reloadProgram();
    }
}
