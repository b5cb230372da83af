package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * A curated list with title, description and image. Its shows are held in epg.
 */
public class EPGCuratedShows {
    public String title;
    public String description;
    public String image;
    public int id;
    @c_2(a="shows")
    public EPG epg;
}
