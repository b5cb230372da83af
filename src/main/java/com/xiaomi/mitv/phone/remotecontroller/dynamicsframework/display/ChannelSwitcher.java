package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.display;

import android.content.Context;
import android.text.TextUtils;

import com.hzy.tvmao.KookongSDK;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;

/** The "switch to this channel" action of the home blocks' channel items. */
public final class ChannelSwitcher {
    private ChannelSwitcher() {
    }

    /** Shown for an item that names a channel number, once a lineup (the set-top box's) is chosen. */
    public static boolean shouldShowChangeChannel(DisplayItem item) {
        return item != null && item.target != null && item.target.params != null
                && !TextUtils.isEmpty(item.target.params.channel_number())
                && !TextUtils.isEmpty(AppConfig.getEpgManager().getLineupId());
    }

    /** Sends the item's channel number (or the user's own number for it) to the set-top box by IR. */
    public static void changeChannel(Context context, DisplayItem item) {
        if (shouldShowChangeChannel(item)) {
            ChannelManager.sendCustomChannelIr(KookongSDK.decodeChannelNum(item.target.params.channel_number()));
        }
    }
}
