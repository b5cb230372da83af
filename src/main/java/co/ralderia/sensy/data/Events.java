/*
 * Wraps the current and past ad event lists of a parsed events response so they can be passed
 * through a Parcel. fromEPG takes the parsed lists as they are. The Deserializer rebuilds both as
 * new lists, reading them in the order they were written.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGEvents;

import java.util.ArrayList;
import java.util.List;

public class Events implements Parcelable {
    
    public List<AdEvent> ad_events;
    public List<AdEvent> past_ad_events;

    public static Events fromEPG(EPGEvents parsedEvents){
        Events events = new Events();
        // The list references are shared with the parsed object rather than copied, so a change to
        // either list shows in both.
        events.ad_events = parsedEvents.ad_events;
        events.past_ad_events = parsedEvents.past_ad_events;
        return events;
    }


    public static final Deserializer CREATOR
            = new Events.Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Current ad events are written before past ones, and createFromParcel reads them back in
        // that order.
        dest.writeTypedList(ad_events);
        dest.writeTypedList(past_ad_events);
    }

    public static class Deserializer implements Parcelable.Creator<Events> {
        @Override
        public Events createFromParcel(Parcel src) {
            Events events = new Events();
            events.ad_events = new ArrayList<AdEvent>();
            src.readTypedList(events.ad_events, AdEvent.CREATOR);
            events.past_ad_events = new ArrayList<AdEvent>();
            src.readTypedList(events.past_ad_events, AdEvent.CREATOR);
            return events;
        }

        @Override
        public Events[] newArray(int size) {
            return new Events[size];
        }
    }

}
