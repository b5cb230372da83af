/*
 * Turns a parsed episodes event into a parcelable model and carries it between Android components
 * through a Parcel. fromEPG copies the two type strings and converts each parsed episode with
 * EpisodeDetails.fromEPG, clearing its hasDetails flag. writeToParcel and the Deserializer then
 * move the same three fields in one fixed order, and the two sides must keep that order matching.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.api.data.EPGEpisodesEvent;

import java.util.ArrayList;

public class EpisodesEvent implements Parcelable {
    private static final Logger LOGGER = new Logger(EpisodesEvent.class.getName());
    public String event_type;
    public String event_type_verbose;
    public ArrayList<EpisodeDetails> episodes = new ArrayList<EpisodeDetails>();

    /**
     * Builds a new event whose list holds one converted entry per parsed episode, in parsed order;
     * an empty parsed list gives an empty episode list.
     */
    public static EpisodesEvent fromEPG(EPGEpisodesEvent parsedEpisodesEvent){
        EpisodesEvent event = new EpisodesEvent();
        event.event_type = parsedEpisodesEvent.event_type;
        event.event_type_verbose = parsedEpisodesEvent.event_type_verbose;
        EpisodeDetails episodeDetails;
        for (int i = 0; i < parsedEpisodesEvent.episodes.size(); i++) {
            episodeDetails = EpisodeDetails.fromEPG(parsedEpisodesEvent.episodes.get(i));
            // Every converted episode is marked as lacking details, whatever fromEPG set.
            episodeDetails.hasDetails = false;
            event.episodes.add(episodeDetails);
        }
        return event;
    }


    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event_type);
        dest.writeString(event_type_verbose);
        // The write order (type, verbose type, episode list) must match the read order in
        // createFromParcel, or the fields shift.
        dest.writeTypedList(episodes);
    }
    
    public static class Deserializer implements Parcelable.Creator<EpisodesEvent> {
        @Override
        public EpisodesEvent createFromParcel(Parcel src) {
            EpisodesEvent episodesEvent = new EpisodesEvent();
            episodesEvent.event_type = src.readString();
            episodesEvent.event_type_verbose = src.readString();
            // A fresh list is given to readTypedList, which fills the list it is handed.
            episodesEvent.episodes = new ArrayList<EpisodeDetails>();
            src.readTypedList(episodesEvent.episodes, EpisodeDetails.CREATOR);
            return episodesEvent;
        }

        @Override
        public EpisodesEvent[] newArray(int size) {
            return new EpisodesEvent[size];
        }
    }

}
