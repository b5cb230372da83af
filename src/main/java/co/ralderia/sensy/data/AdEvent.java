/*
 * Carries an ad event and moves it through a Parcel: the channel event, the show, its completion
 * and duration, and a list of AdSpan entries. createFromParcel reads the fields back in the order
 * writeToParcel wrote them.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.AdSpan;

import java.util.ArrayList;
import java.util.List;

public class AdEvent implements Parcelable {

    public ChannelEvent event;
    public String show;
    public int show_completion;
    public int show_duration;
    public List<AdSpan> ad_spans;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested event is written with flags 0 rather than the caller's flags.
        dest.writeParcelable(event, 0);
        dest.writeString(show);
        dest.writeInt(show_completion);
        dest.writeInt(show_duration);
        dest.writeTypedList(ad_spans);
    }

    public static final Deserializer CREATOR = new Deserializer();

    public static class Deserializer implements Creator<AdEvent> {
        @Override
        public AdEvent createFromParcel(Parcel source) {
            AdEvent adEvent = new AdEvent();
            adEvent.event = source.readParcelable(ChannelEvent.class.getClassLoader());
            adEvent.show = source.readString();
            adEvent.show_completion = source.readInt();
            adEvent.show_duration = source.readInt();

            // readTypedList fills an existing list, so a fresh one is created first. After
            // reading, the field therefore holds a list rather than null.
            adEvent.ad_spans = new ArrayList<>();
            source.readTypedList(adEvent.ad_spans, AdSpan.CREATOR);

            return adEvent;
        }

        @Override
        public AdEvent[] newArray(int size) {
            return new AdEvent[size];
        }
    }
}
