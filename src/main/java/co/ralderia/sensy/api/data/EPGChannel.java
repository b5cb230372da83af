package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * One channel. isFavourite and showingAd stay false if never assigned.
 */
public class EPGChannel {
    public int id;
    public String name;
    public String language;
    public String slug;
    public String genre;
    @c_2(a="is_favourite")
    public boolean isFavourite;
    public String image;
    @c_2(a="showing_ad")
    public boolean showingAd;
}
