/*
 * A titled list of episode details.
 */
package co.ralderia.sensy.api.data;

import java.util.List;

public class EPGVideoCollection {
    public String title;
    public List<EPGEpisodeDetails> episodes;
}
