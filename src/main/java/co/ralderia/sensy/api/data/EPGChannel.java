/*
 * Describes one channel by id, name, language, slug, genre and image, plus favourite and ad flags
 * read from "is_favourite" and "showing_ad".
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class EPGChannel {
    public int id;
    public String name;
    public String language;
    public String slug;
    public String genre;
    @SerializedName("is_favourite")
    public boolean isFavourite;
    public String image;
    @SerializedName("showing_ad")
    public boolean showingAd;
}
