/*
 * Groups episode details under an event type and its verbose text.
 */
package co.ralderia.sensy.api.data;

import java.util.ArrayList;

public class EPGEpisodesEvent {
    public String event_type_verbose;
    public String event_type;
    public ArrayList<EPGEpisodeDetails> episodes = new ArrayList<>();
}
