/*
 * Parcelable record of a channel, an id, a start time and a preformatted display string; the start
 * time is written as epoch milliseconds and rebuilt into a Date on read.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

public class ChannelEvent implements Parcelable {
    public int id;
    public Channel channel;
    public Date starts_at;
    public String display_time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The nested Channel is written together with its class name, so the reader passes
        // Channel's class loader to rebuild it; a null channel comes back as null.
        dest.writeParcelable(channel, 0);
        // starts_at must be non-null here, because getTime is called on it.
        dest.writeLong(starts_at.getTime());
        dest.writeString(display_time);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Creator<ChannelEvent> {

        @Override
        public ChannelEvent createFromParcel(Parcel source) {
            ChannelEvent channelEvent = new ChannelEvent();
            Calendar calendar;

            channelEvent.id = source.readInt();
            channelEvent.channel = source.readParcelable(Channel.class.getClassLoader());

            long timeInMs = source.readLong();
            // Going through Calendar yields a Date with the same millisecond value that was
            // written.
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMs);

            channelEvent.starts_at = calendar.getTime();
            channelEvent.display_time = source.readString();

            return channelEvent;
        }

        @Override
        public ChannelEvent[] newArray(int size) {
            return new ChannelEvent[size];
        }
    }
}
