/*
 * A titled row of episodes whose episodes are built from an EPGOnAirItem by
 * ProgramListing.buildEpisodes. getEpisodes filters that list against RemoteManager's current
 * state. The code-list and code-map helpers use the unfiltered list. Only displayable is parceled,
 * so episodes is null after a round trip, and getEpisodes then returns an empty list.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGOnAirItem;
import co.ralderia.sensy.infrared.RemoteManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OnAirItem implements Parcelable {
    public String displayable;
    public List<Episode> episodes;

    public static OnAirItem fromEPGOnAirItem(EPGOnAirItem epgOnAirItem) {
        OnAirItem onAirItem = new OnAirItem();
        onAirItem.displayable = epgOnAirItem.displayable;
        onAirItem.episodes = ProgramListing.buildEpisodes(epgOnAirItem.epg);
        return onAirItem;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to Episode's helper using every episode, with no channel filtering.
     */
    public ArrayList<Map.Entry<Integer, String>> getCodeList() {
        return Episode.getCodeList(episodes);
    }

    public HashMap<String, Channel> getCodeMap() {
        return Episode.getCodeMap(episodes);
    }

    /**
     * Covers three cases. A null list yields a new empty list. With no TV provider, the field
     * itself is returned, not a copy. Otherwise it builds a list of episodes whose channel
     * RemoteManager can switch to, and the row titled "For You" also drops episodes that
     * RemoteManager reports as in its recent three. That last case needs each episode's channel to
     * be non-null.
     */
    public List<Episode> getEpisodes() {
        List<Episode> filteredList;
        if (episodes == null) {
            filteredList = new ArrayList<>();
        } else if (RemoteManager.getTvProvider() == null) {
            filteredList = episodes;
        } else {
            filteredList = new LinkedList<>();
            for (Episode episode : episodes) {
                if (RemoteManager.canSwitchToChannel(episode.channel.id)) {
                    if ("For You".equals(displayable) && RemoteManager.isInRecentThree(episode))
                        continue;
                    filteredList.add(episode);
                }
            }
        }
        return filteredList;
    }

    /**
     * Only the title is written, and the Deserializer reads back only that.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(displayable);
    }

    public static final OnAirItem.Deserializer CREATOR = new OnAirItem.Deserializer();
    public static class Deserializer implements Creator<OnAirItem>
    {
        @Override
        public OnAirItem createFromParcel(android.os.Parcel in)
        {
            OnAirItem onAirItem = new OnAirItem ();
            onAirItem.displayable = in.readString();
            return onAirItem;
        }

        @Override
        public OnAirItem[] newArray(int size)
        {
            return new OnAirItem[size];
        }
    }
}
