/*
 * Parcelable holder of a title and an image string copied from an EPGTopic.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGTopic;

public class Topic implements Parcelable {

    public String title;
    public String image;

    /**
     * Used by the Deserializer, which sets both fields after construction.
     */
    public Topic() {}
    
    public Topic(EPGTopic epgTopic) {
        image = epgTopic.image;
        title = epgTopic.title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title is written before image, and createFromParcel reads them back in that order, so
        // the two methods must change together.
        dest.writeString(title);
        dest.writeString(image);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Parcelable.Creator<Topic> {
        @Override
        public Topic createFromParcel(Parcel source) {
            Topic topic = new Topic();
            topic.title = source.readString();
            topic.image = source.readString();
            return topic;
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    }


}
