/*
 * Flat copy of one EPGTimelineItem's six fields that Android can pass in a Parcel. writeToParcel
 * and the Deserializer form a pair that must write and read the same fields in the same order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGTimelineItem;

public class TimelineItem implements Parcelable {

    public String title;
    public String subtitle;
    public String image;
    public String item_type;
    public int item_id;
    public long timestamp;

    public TimelineItem() {}

    /**
     * Copies the fields one by one: the strings are shared references with epgItem, while item_id
     * and timestamp are copied values.
     */
    public TimelineItem(EPGTimelineItem epgItem) {
        title = epgItem.title;
        subtitle = epgItem.subtitle;
        image = epgItem.image;
        item_type = epgItem.item_type;
        item_id = epgItem.item_id;
        timestamp = epgItem.timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, so this order (four strings, then an int, then a long)
        // is the wire format. A new field must be added at the same place in createFromParcel.
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.image);
        dest.writeString(this.item_type);
        dest.writeInt(this.item_id);
        dest.writeLong(this.timestamp);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Parcelable.Creator<TimelineItem> {
        @Override
        public TimelineItem createFromParcel(Parcel source) {
            TimelineItem timelineItem = new TimelineItem();
            timelineItem.title = source.readString();
            timelineItem.subtitle = source.readString();
            timelineItem.image = source.readString();
            timelineItem.item_type = source.readString();
            timelineItem.item_id = source.readInt();
            timelineItem.timestamp = source.readLong();
            return timelineItem;
        }

        @Override
        public TimelineItem[] newArray(int size) {
            return new TimelineItem[size];
        }
    }
}
