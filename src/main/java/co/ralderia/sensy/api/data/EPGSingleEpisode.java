/*
 * Bundles one episode with its channel and show.
 */
package co.ralderia.sensy.api.data;

public class EPGSingleEpisode {
    public EPGChannel channel;
    public EPGShow show;
    public EPGEpisode episode;
}
