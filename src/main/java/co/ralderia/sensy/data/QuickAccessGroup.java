/*
 * Wraps a titled list of on-air items converted from their EPG form and carries them across a
 * parcel. The constructor turns each source item into an OnAirItem and keeps the source order.
 * fromEPGQuickAccessGroups applies that conversion to every group and returns the results in input
 * order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGOnAirItem;
import co.ralderia.sensy.api.data.EPGQuickAccessGroup;

import java.util.ArrayList;
import java.util.List;

public class QuickAccessGroup implements Parcelable {
    public String title;
    public List<OnAirItem> results = new ArrayList<>();

    public QuickAccessGroup() {}

    public QuickAccessGroup(EPGQuickAccessGroup source) {
        this.title = source.title;
        for(EPGOnAirItem item: source.results) {
            results.add(OnAirItem.fromEPGOnAirItem(item));
        }
    }

    /**
     * Returns one QuickAccessGroup for each input group, in the same order; an empty input list
     * gives an empty result.
     */
    public static ArrayList<QuickAccessGroup> fromEPGQuickAccessGroups(List<EPGQuickAccessGroup> groups) {
        ArrayList<QuickAccessGroup> result = new ArrayList<>();
        for(EPGQuickAccessGroup group: groups) {
            result.add(new QuickAccessGroup(group));
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // The title is written before the results; the Deserializer reads them in that order,
        // using OnAirItem.CREATOR for the list.
        dest.writeTypedList(results);
    }

    public static class Deserializer implements Creator<QuickAccessGroup> {

        @Override
        public QuickAccessGroup createFromParcel(Parcel source) {
            QuickAccessGroup group = new QuickAccessGroup();
            group.title = source.readString();
            source.readTypedList(group.results, OnAirItem.CREATOR);
            return group;
        }

        @Override
        public QuickAccessGroup[] newArray(int size) {
            return new QuickAccessGroup[size];
        }
    }

    public static final Deserializer CREATOR = new Deserializer();
}
