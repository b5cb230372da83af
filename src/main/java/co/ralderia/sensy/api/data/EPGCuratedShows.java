/*
 * A titled, described curated set with an image and id; its shows arrive as an EPG under the key
 * "shows".
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class EPGCuratedShows {
    public String title;
    public String description;
    public String image;
    public int id;
    @SerializedName("shows")
    public EPG epg;
}
