/*
 * A query string and a list of single-episode entries.
 */
package co.ralderia.sensy.api.data;

import java.util.List;

public class EPGSearchResult {
    public String query;
    public List<EPGSingleEpisode> episodes;
}
