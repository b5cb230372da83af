/*
 * Wraps a list of TimelineItem built one-to-one from an EPGTimelineFeed, keeping its order. The
 * feed is passed through a Parcel holding only that typed list, and the Deserializer fills the
 * list of a freshly made empty feed.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGTimelineFeed;
import co.ralderia.sensy.api.data.EPGTimelineItem;

import java.util.ArrayList;
import java.util.List;

public class TimelineFeed implements Parcelable {

    public List<TimelineItem> feedItems = new ArrayList<>();

    public TimelineFeed() {}

    public TimelineFeed(EPGTimelineFeed epgFeed) {
        feedItems = new ArrayList<>();
        // epgFeed.feedItems must be non-null; TimelineItem's copying constructor converts each
        // item.
        for(EPGTimelineItem epgItem: epgFeed.feedItems) 
            feedItems.add(new TimelineItem(epgItem));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(feedItems);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Parcelable.Creator<TimelineFeed> {
        @Override
        public TimelineFeed createFromParcel(Parcel source) {
            TimelineFeed timelineItem = new TimelineFeed();
            // Reads into the list made by the field initializer, in the order writeToParcel wrote
            // it.
            source.readTypedList(timelineItem.feedItems, TimelineItem.CREATOR);
            return timelineItem;
        }

        @Override
        public TimelineFeed[] newArray(int size) {
            return new TimelineFeed[size];
        }
    }
}
