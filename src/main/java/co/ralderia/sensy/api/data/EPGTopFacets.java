/*
 * Groups facet, channel and show collections under one language; the last two read
 * "channel_collections" and "show_collections", and all three start empty.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EPGTopFacets {
    public String language;
    public List<EPGFacetCollection> collections = new ArrayList<>();
    @SerializedName("channel_collections")
    public List<EPGChannelCollection> channelCollections = new ArrayList<>();
    @SerializedName("show_collections")
    public List<EPGShowCollection> showCollections = new ArrayList<>();
}
