/*
 * Wraps the show media list read from the key "show_media".
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EPGLiveMedia {
    @SerializedName("show_media")
    public List<EPGShowMedia> showMedia;
}
