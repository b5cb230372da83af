/*
 * Holds a titled list of programme items with a type and a collapsed flag, built either from a
 * guide group or from another group plus a list of episodes through ProgramListing.from. Code
 * lists and code maps are derived on demand from the items' episodes by Episode helpers. The four
 * fields are parcelled in the same order the Deserializer reads them.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGChannelGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChannelGroup implements Parcelable {
    public String title, type;
    public ProgramListing items;
    /**
     * Starts true for every new group, including those made by the empty constructor and by from.
     */
    public boolean minimized = true;

    public ChannelGroup() {
    }

    public ChannelGroup(EPGChannelGroup epgChannelGroup) {
        this.title = epgChannelGroup.title;
        this.type = epgChannelGroup.type;
        this.items = ProgramListing.from(epgChannelGroup.items);
    }

    /**
     * Copies only the title from the given group; type stays null and minimized takes its default
     * true.
     */
    public static ChannelGroup from(ChannelGroup epgChannelGroup, ArrayList<Episode> episodes) {
        ChannelGroup group = new ChannelGroup();
        group.title = epgChannelGroup.title;
        group.items = ProgramListing.from(epgChannelGroup, episodes);

        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<Map.Entry<Integer, String>> getCodeList() {
        // items must be set before either code method is called, since both read items.episodes.
        return Episode.getCodeList(items.episodes);
    }

    public HashMap<String, Channel> getCodeMap() {
        return Episode.getCodeMap(items.episodes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        dest.writeParcelable(items, flags);
        // Stored as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(minimized ? 1 : 0);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Creator<ChannelGroup> {

        @Override
        public ChannelGroup createFromParcel(Parcel source) {
            ChannelGroup group = new ChannelGroup();

            group.title = source.readString();
            group.type = source.readString();
            group.items = source.readParcelable(ProgramListing.class.getClassLoader());
            group.minimized = source.readInt() == 1;

            return group;
        }

        @Override
        public ChannelGroup[] newArray(int size) {
            return new ChannelGroup[size];
        }
    }
}
