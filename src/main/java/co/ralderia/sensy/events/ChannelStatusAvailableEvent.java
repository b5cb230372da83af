/*
 * Event carrying a map from integer keys to the episode currently recorded for each key.
 */
package co.ralderia.sensy.events;

import co.ralderia.sensy.data.Episode;

import java.util.HashMap;

public class ChannelStatusAvailableEvent {

    /**
     * Holds the caller's map as passed, without copying it.
     */
    public HashMap<Integer, Episode> currentEpisodes;

    public ChannelStatusAvailableEvent(HashMap<Integer, Episode> currentEpisodes) {
        this.currentEpisodes = currentEpisodes;
    }
}
