/*
 * Converts an EPGTopFacets into a language string plus three lists of facet, channel and show
 * collections, each element wrapped by its own Parcelable class, and parcels them in a fixed
 * order. The private constructor leaves the lists empty so the Deserializer can refill them from a
 * Parcel.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGChannelCollection;
import co.ralderia.sensy.api.data.EPGFacetCollection;
import co.ralderia.sensy.api.data.EPGShowCollection;
import co.ralderia.sensy.api.data.EPGTopFacets;

import java.util.ArrayList;
import java.util.List;

public class TopFacets implements Parcelable {

    public String language;
    public List<FacetCollection> collections = new ArrayList<>();
    public List<ChannelCollection> channelCollections = new ArrayList<>();
    public List<ShowCollection> showCollections = new ArrayList<>();

    private TopFacets() {}
    /**
     * Each of the three source lists must be non-null; elements are appended to the lists the
     * field initializers already created.
     */
    public TopFacets(EPGTopFacets epgTopFacets) {
        language = epgTopFacets.language;
        for(EPGFacetCollection epgFacetCollection : epgTopFacets.collections)
            collections.add(new FacetCollection(epgFacetCollection));
        for(EPGChannelCollection channelCollection : epgTopFacets.channelCollections)
            channelCollections.add(new ChannelCollection(channelCollection));
        for(EPGShowCollection showCollection : epgTopFacets.showCollections)
            showCollections.add(new ShowCollection(showCollection));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns language without surrounding whitespace, e.g. "  abc " gives "abc"; a null language
     * throws NullPointerException here.
     */
    public String getTitle() {
        return language.trim();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
        dest.writeTypedList(collections);
        dest.writeTypedList(channelCollections);
        dest.writeTypedList(showCollections);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Parcelable.Creator<TopFacets> {
        @Override
        public TopFacets createFromParcel(Parcel source) {
            TopFacets topFacets = new TopFacets();
            topFacets.language = source.readString();
            // Each readTypedList appends to an empty initialized list. The three calls must follow
            // the writeTypedList order in writeToParcel, since the Parcel has no markers between
            // them.
            source.readTypedList(topFacets.collections, FacetCollection.CREATOR);
            source.readTypedList(topFacets.channelCollections, ChannelCollection.CREATOR);
            source.readTypedList(topFacets.showCollections, ShowCollection.CREATOR);
            return topFacets;
        }

        @Override
        public TopFacets[] newArray(int size) {
            return new TopFacets[size];
        }
    }
}
