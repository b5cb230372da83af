/*
 * Event carrying a channel name and whether that channel is now marked favourite.
 */
package co.ralderia.sensy.events;

public class ChannelPreferenceChangedEvent {
    public boolean isFavourite;
    public String channelName;

    public ChannelPreferenceChangedEvent(String channelName, boolean isFavourite) {
        this.channelName = channelName;
        this.isFavourite = isFavourite;
    }
}
