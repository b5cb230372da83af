package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.List;

/**
 * showId is an int id. images starts null rather than empty.
 */
public class EPGShowMedia {
    @c_2(a="show_id")
    public int showId;
    @c_2(a="show_clip")
    public String showClip;
    public List<String> images;
}
