/*
 * Wraps a guide category and its channels as a parcelable group, converting each guide channel to
 * a Channel when it is constructed. Parcelling writes the raw category, the verbose label and the
 * channel list, and the Deserializer reads them back in that order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.api.data.EPGChannelCollection;

import java.util.ArrayList;
import java.util.List;

public class ChannelCollection implements Parcelable {
    private String category;
    public String category_verbose;
    public List<Channel> channels;

    /**
     * Only the Deserializer uses this constructor; creating the list here gives readTypedList a
     * non-null list to fill.
     */
    private ChannelCollection() {
        channels = new ArrayList<>();
    }

    /**
     * An empty channel list on the source gives no channels, and a null one throws
     * NullPointerException from the loop.
     */
    ChannelCollection(EPGChannelCollection epgChannelCollection) {
        channels = new ArrayList<>();
        this.category = epgChannelCollection.category;
        this.category_verbose = epgChannelCollection.category_verbose;

        for (EPGChannel channel : epgChannelCollection.channels) {
            channels.add(new Channel(channel));
        }
    }

    public String getTitle() {
        // Trims surrounding whitespace from the raw category, so " Sports " gives "Sports"; a null
        // category throws NullPointerException.
        return category.trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(category_verbose);
        // writeTypedList stores each Channel through its own writeToParcel, and readTypedList with
        // Channel.CREATOR reverses it.
        dest.writeTypedList(channels);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Creator<ChannelCollection> {

        @Override
        public ChannelCollection createFromParcel(Parcel source) {
            ChannelCollection group = new ChannelCollection();

            group.category = source.readString();

            group.category_verbose = source.readString();
            source.readTypedList(group.channels, Channel.CREATOR);

            return group;
        }

        @Override
        public ChannelCollection[] newArray(int size) {
            return new ChannelCollection[size];
        }
    }
}
