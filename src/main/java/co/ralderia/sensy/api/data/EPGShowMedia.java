/*
 * Links a show id to a clip string and a list of image strings.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EPGShowMedia {
    @SerializedName("show_id")
    public int showId;
    @SerializedName("show_clip")
    public String showClip;
    public List<String> images;
}
