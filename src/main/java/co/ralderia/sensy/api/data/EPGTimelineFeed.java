/*
 * Holds timeline feed items read from "feed_items", starting as an empty list.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EPGTimelineFeed {
    @SerializedName("feed_items")
    public List<EPGTimelineItem> feedItems = new ArrayList<>();
}
