/*
 * Describes one show by id, title, description, language, type, image, channel and facets, plus
 * "is_series" and "program_tune"; genres is one string, not a list.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Facet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EPGShow {
    public int id;
    public String title;
    public String description;
    public String language;
    public String showtype;
    public String image;
    public String genres;
    @SerializedName("is_series")
    public boolean isSeries;
    public int channel;
    public List<Facet> facets;
    @SerializedName("program_tune")
    public String programTune;
}
