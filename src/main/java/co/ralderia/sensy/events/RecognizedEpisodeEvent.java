package co.ralderia.sensy.events;

import co.ralderia.sensy.data.EpisodeDetails;

/**
 * RecognizedEpisodeEvent is used to tell the app that Media Recognition succeeded and we have details of the Episode
 */

public class RecognizedEpisodeEvent {
    /**
     * The details are final and set once when the event is built.
     */
    public final EpisodeDetails episodeDetails;

    public RecognizedEpisodeEvent(EpisodeDetails episodeDetails) {
        this.episodeDetails = episodeDetails;
    }
}
