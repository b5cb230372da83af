package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Wraps show media entries. showMedia starts null rather than empty.
 */
public class EPGLiveMedia {
    @c_2(a="show_media")
    public List<EPGShowMedia> showMedia;
}
