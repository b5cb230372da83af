/*
 * Deprecated holder for a list of channel groups. The constructor starts the list empty, and its
 * getter and setter are private, so code outside the class reaches the list only through the
 * protected field.
 */
package com.ixsavo.channel;

import com.seldeno.app.data.Entity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class ChannelGroupHolder implements Entity {

    private static final long serialVersionUID = 4398007869858149993L;

    protected List<ChannelGroup> channels;

    public ChannelGroupHolder() {
        channels = new ArrayList<ChannelGroup>();
    }

    /**
     * 获取 channels
     *
     * @return channels
     */
    private List<ChannelGroup> getChannels() {
        return channels;
    }

    /**
     * 设置 channels
     *
     * @param list
     */
    private void setChannels(List<ChannelGroup> list) {
        channels = list;
    }

}
