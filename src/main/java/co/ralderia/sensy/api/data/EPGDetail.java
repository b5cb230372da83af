/*
 * Aggregates the content returned for one facet: an info box, EPGs, deeplinks, and rows of facets,
 * products, buttons, galleries and video documents.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.DeeplinkCategory;
import co.ralderia.sensy.data.Facet;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EPGDetail {
    public Facet facet;
    public EPGInfoBox infobox;
    /**
     * Every list starts empty, so absent keys leave empty lists; facet and infobox have no
     * initializer and stay null when absent.
     */
    public List<EPG> epgs = new ArrayList<>();
    public List<DeeplinkCategory> deeplinks = new ArrayList<>();
    /**
     * Several lists use snake_case JSON keys that differ from the field names, such as
     * "facet_lists" for facetRows.
     */
    @SerializedName("facet_lists")
    public List<EPGFacetRow> facetRows = new ArrayList<>();
    @SerializedName("product_lists")
    public List<EPGProductRow> productRows = new ArrayList<>();
    public List<EPGLayoutButton> buttons = new ArrayList<>();
    @SerializedName("button_lists")
    public List<EPGLayoutButtonList> buttonLists = new ArrayList<>();
    public List<EPGGallery> galleries = new ArrayList<>();
    @SerializedName("video_document_rows")
    public List<EPGVideoDocumentRow> videoDocumentRows = new ArrayList<>();
}
