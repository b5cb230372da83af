/*
 * Event that hands its subscribers the list of channel groups that became available.
 */
package co.ralderia.sensy.events;

import co.ralderia.sensy.data.ChannelGroup;

import java.util.ArrayList;

public class ChannelGroupsAvailableEvent {
    /**
     * Holds the caller's list as passed, so later changes to that list show through here.
     */
    public ArrayList<ChannelGroup> channelGroups;
    public ChannelGroupsAvailableEvent(ArrayList<ChannelGroup> groups) {
        this.channelGroups = groups;
    }
}
