/*
 * Event carrying a list of EpisodeDetails, held in a final field exactly as passed to the
 * constructor.
 */
package co.ralderia.sensy.sensors.events;

import co.ralderia.sensy.data.EpisodeDetails;

import java.util.List;

/**
 * Sending history to consumers
 */
public class HistoryAvailableEvent {
    public final List<EpisodeDetails> episodeDetails;
    public HistoryAvailableEvent(List<EpisodeDetails> episodeDetails) {
        this.episodeDetails = episodeDetails;
    }
}
