/*
 * Converts an EPGVideoCollection into a title plus a list of EpisodeDetails, and passes it through
 * a Parcel as the title followed by the typed episode list.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.api.data.EPGVideoCollection;

import java.util.ArrayList;
import java.util.List;

public class VideoCollection implements Parcelable {

    public String title;
    /**
     * Stays null after the no-arg constructor until the converting constructor or the Deserializer
     * assigns a list.
     */
    public List<EpisodeDetails> episodes;

    public VideoCollection() {}

    public VideoCollection(EPGVideoCollection epgVideoCollection) {
        title = epgVideoCollection.title;
        episodes = new ArrayList<>();
        for(EPGEpisodeDetails episodeDetail : epgVideoCollection.episodes) {
            // epgVideoCollection.episodes must be non-null; each episode is converted through
            // EpisodeDetails.fromEPG.
            episodes.add(EpisodeDetails.fromEPG(episodeDetail));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeTypedList(this.episodes);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Parcelable.Creator<VideoCollection> {
        @Override
        public VideoCollection createFromParcel(Parcel source) {
            VideoCollection collection = new VideoCollection();
            collection.title = source.readString();
            // The list must exist before readTypedList fills it, because this field has no
            // initializer.
            collection.episodes = new ArrayList<>();
            source.readTypedList(collection.episodes, EpisodeDetails.CREATOR);
            return collection;
        }

        @Override
        public VideoCollection[] newArray(int size) {
            return new VideoCollection[size];
        }
    }
}
