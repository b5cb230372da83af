/*
 * Carries one facet's description, its shows as an EPG, related facets, deeplinks and an info box.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.DeeplinkCategory;
import co.ralderia.sensy.data.Facet;
import co.ralderia.sensy.data.InfoBox;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EPGFacetDetail {
    public Facet facet;
    public String description;
    public EPG shows;
    public List<Facet> related_facets = new ArrayList<>();
    public List<DeeplinkCategory> deeplinks = new ArrayList<>();
    public InfoBox infobox;
    /**
     * The starred flag is read from "is_favorite", spelled without the u that EPG and EPGChannel
     * use.
     */
    @SerializedName("is_favorite")
    public boolean isStarred;
}
