package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Favorite;

import com.google.a.a.c_2;

import java.util.List;

/**
 * One favourites group. favList has no initializer and may be null.
 */
public class EPGFavoriteSet {
    @c_2(a="fav_type")
    public String favType;
    @c_2(a="fav_title")
    public String favTitle;
    @c_2(a="fav_list")
    public List<Favorite> favList;
}
