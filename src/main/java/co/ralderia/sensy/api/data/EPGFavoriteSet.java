/*
 * A favourites group read from "fav_type", "fav_title" and "fav_list"; the list has no
 * initializer.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Favorite;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EPGFavoriteSet {
    @SerializedName("fav_type")
    public String favType;
    @SerializedName("fav_title")
    public String favTitle;
    @SerializedName("fav_list")
    public List<Favorite> favList;
}
