package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps timeline items. feedItems starts as an empty list.
 */
public class EPGTimelineFeed {
    @c_2(a="feed_items")
    public List<EPGTimelineItem> feedItems = new ArrayList<>();
}
