/*
 * A program listing: the query, its episodes and facets, and the facet the query matched.
 * buildEpisodes turns raw EPG data into Episode objects that are linked to their Channel and Show.
 * The two from factories build a listing from an EPG or from a channel group with a ready episode
 * list. Only query, episodes and facets are parceled, so queryFacet is null after a round trip and
 * isAlertSafe returns false.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.api.data.EPG;
import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.api.data.EPGEpisode;
import co.ralderia.sensy.api.data.EPGShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgramListing implements Parcelable {
    private static final Logger LOGGER = new Logger(ProgramListing.class.getName());

    public Query query;
    public List<Episode> episodes = new ArrayList<Episode> ();
    public List<Facet> facets = new ArrayList<Facet> ();
    public Facet queryFacet;
    public boolean queryFacetIsFav;

    /**
     * Works in three passes. Channels are indexed by id first because shows and episodes refer to
     * them, and shows are indexed next because episodes refer to them. An id with no match leaves
     * that field as the Episode or Show constructor set it. With duplicate ids, the later put
     * replaces the earlier one.
     */
    public static List<Episode> buildEpisodes(EPG epg) {
        List<Episode> episodes = new ArrayList<>();
        HashMap<Integer, Channel> channelDict = new HashMap<>();
        for (EPGChannel epgChannel : epg.channels) {
            Channel channel = new Channel (epgChannel);
            channelDict.put (channel.id, channel);
        }

        HashMap<Integer, Show> showDict = new HashMap<>();
        for (EPGShow epgShow : epg.shows)
        {
            Show show = new Show (epgShow);
            if (channelDict.containsKey (epgShow.channel))
                show.channel = channelDict.get (epgShow.channel);
            showDict.put (show.id, show);
        }

        for (EPGEpisode epgEpisode : epg.episodes)
        {
            Episode episode = new Episode (epgEpisode);
            if (channelDict.containsKey (epgEpisode.channel))
                episode.channel = channelDict.get(epgEpisode.channel);
            if (showDict.containsKey (epgEpisode.show))
                episode.show = showDict.get(epgEpisode.show);
            episodes.add (episode);
        }

        // Episodes that have ended are moved to the end, keeping their order.
        List<Integer> endedEpisodeIndex = new ArrayList<>();
        List<Episode> shuffledEpisodes = new ArrayList<>();
        for (int i = 0; i < episodes.size(); i++) {
            Episode episode = episodes.get(i);
            // An episode counts as ended only on this exact status text. A null status keeps the
            // episode in front.
            String status = episode.getPlayingStatus(true);
            if (status != null && status.equals("Show has ended")) {
                endedEpisodeIndex.add(i);
            } else
                shuffledEpisodes.add(episodes.get(i));
        }
        for (Integer index : endedEpisodeIndex)
            shuffledEpisodes.add(episodes.get(index));

        return shuffledEpisodes;
    }


    /**
     * Copies the query, facets and matched-facet fields directly from the EPG.
     */
    public static ProgramListing from (EPG epg) {
        ProgramListing programListing = new ProgramListing();
        programListing.query = epg.query;
        programListing.episodes = buildEpisodes(epg);
        programListing.facets = epg.facets;
        programListing.queryFacet = epg.queryFacet;
        programListing.queryFacetIsFav = epg.queryFacetIsFav;
        return programListing;
    }

    /**
     * Takes the query and facets from channelGroup.items. queryFacet stays null, so isAlertSafe
     * returns false.
     */
    public static ProgramListing from (ChannelGroup channelGroup, ArrayList<Episode> episodes ) {
        ProgramListing programListing = new ProgramListing();
        programListing.query = channelGroup.items.query;
        programListing.episodes = episodes;
        programListing.facets = channelGroup.items.facets;
        return  programListing;
    }


    public int describeContents() {
        return 0;
    }

    /**
     * Builds one EpisodeDetails per episode, in the same order.
     */
    public List<EpisodeDetails> getEpisodeDetails() {
        List<EpisodeDetails> episodeDetails = new ArrayList<>();
        for (Episode episode : episodes)
            episodeDetails.add(new EpisodeDetails(episode));
        return episodeDetails;
    }

    /**
     * Returns true only when a matched query facet is present.
     */
    public boolean isAlertSafe() {
        if (queryFacet == null)
            return false;
        return true;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The query is written as a nested Parcelable with the caller's flags and is read back
        // using Query's class loader.
        out.writeParcelable(query, flags);
        out.writeTypedList(episodes);
        out.writeTypedList(facets);
    }


    public static final ProgramListing.Deserializer CREATOR = new ProgramListing.Deserializer ();
    public static class Deserializer implements Creator <ProgramListing>
    {

        @Override
        public ProgramListing createFromParcel(android.os.Parcel in)
        {
            ProgramListing programListing = new ProgramListing ();
            programListing.query = in.readParcelable (Query.class.getClassLoader ());
            in.readTypedList(programListing.episodes, Episode.CREATOR);
            in.readTypedList(programListing.facets, Facet.CREATOR);
            return programListing;
        }

        @Override
        public ProgramListing[] newArray(int size)
        {
            return new ProgramListing [size];
        }
    }
}
