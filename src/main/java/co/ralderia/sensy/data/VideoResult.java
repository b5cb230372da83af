/*
 * Converts an EPGVideoResult into a list of VideoCollection, one per source collection in the same
 * order, and parcels that list as its only content.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGVideoCollection;
import co.ralderia.sensy.api.data.EPGVideoResult;

import java.util.ArrayList;
import java.util.List;

public class VideoResult implements Parcelable {

    /**
     * Null after the no-arg constructor; both the converting constructor and the Deserializer
     * assign a new list.
     */
    public List<VideoCollection> collections;

    public VideoResult() {}

    public VideoResult(EPGVideoResult epgVideoResult) {
        collections = new ArrayList<>();
        // epgVideoResult.collections must be non-null.
        for(EPGVideoCollection videoCollection: epgVideoResult.collections) {
            collections.add(new VideoCollection(videoCollection));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.collections);
    }

    /**
     * Same Deserializer type, named through the outer class.
     */
    public static final Deserializer CREATOR = new VideoResult.Deserializer();
    public static class Deserializer implements Parcelable.Creator<VideoResult> {
        @Override
        public VideoResult createFromParcel(Parcel source) {
            VideoResult result = new VideoResult();
            // Created before readTypedList, which fills an existing list rather than making one.
            result.collections = new ArrayList<>();
            source.readTypedList(result.collections, VideoCollection.CREATOR);
            return result;
        }

        @Override
        public VideoResult[] newArray(int size) {
            return new VideoResult[size];
        }
    }
}
