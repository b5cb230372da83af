/*
 * Collects an episode together with its links, related, upcoming and next-show episodes, video
 * rows and notification, filled from an API episode-details response. fromEPG builds the episode,
 * show and channel, then populateDeeplinks merges in each non-null part of the response and marks
 * the object as having details. The episode's nextShowing is derived from next_show_episodes and
 * keeps only those that are on now or start within ten minutes. The Parcel form stores the lists,
 * the hasDetails flag as 1 or 0, the notification and the header links in a fixed order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.api.data.EPGVideoDocumentRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Detailed information related to a show episode.
 */
public class EpisodeDetails implements Parcelable {

	private static final Logger LOGGER = new Logger(EpisodeDetails.class.getName());

	public Episode episode;
	public List<DeeplinkCategory> deeplinks = new ArrayList<DeeplinkCategory>();
	public List<Episode> related_episodes = new ArrayList<Episode>();
	public List<Episode> upcoming_episodes = new ArrayList<Episode>();
	public List<Episode> next_show_episodes = new ArrayList<Episode>();
	public List<VideoDocumentRow> video_document_rows = new ArrayList<VideoDocumentRow>();
	public AppNotification notification;
	private DeeplinkCategory header_deeplinks;

	/**
	 * Set true by populateDeeplinks and restored from a parcel. A newly constructed object leaves
	 * it false.
	 */
	boolean hasDetails = false;

	private EpisodeDetails() {

	}

	public EpisodeDetails(Episode e) {
		this.episode = e;
	}

	/**
	 * Merges the response into this object and leaves a field unchanged wherever the matching
	 * response part is null. If the response has an episode, a new Episode replaces the current
	 * one, and show, channel and infobox are attached to that new episode. If it has none,
	 * this.episode must already be set. Video rows are appended, so a second call adds them again.
	 */
	public void populateDeeplinks(EPGEpisodeDetails details) {
		if (details.episode != null) {
			this.episode = new Episode(details.episode);
		}

		if (details.show != null) {
			this.episode.show = new Show(details.show);
		}

		if (details.channel != null) {
			this.episode.channel = new Channel(details.channel);
		}

		if (details.deeplinks != null) {
			this.deeplinks = details.deeplinks;
		}

		if (details.header_deeplinks != null) {
			this.header_deeplinks = details.header_deeplinks;
		}

		if (details.notification != null) {
			this.notification = details.notification;
		}

		if (details.related != null) {
			this.related_episodes = ProgramListing.buildEpisodes(details.related);
		}

		if (details.upcoming != null) {
			this.upcoming_episodes = ProgramListing.buildEpisodes(details.upcoming);
		}

		if (details.next != null) {
			this.next_show_episodes = ProgramListing.buildEpisodes(details.next);
		}

		if (details.epgVideoDocumentRows != null) {
			for (EPGVideoDocumentRow epgVideoDocumentRow : details.epgVideoDocumentRows) {
				this.video_document_rows.add(new VideoDocumentRow(epgVideoDocumentRow));
			}
		}

		if (details.infobox != null) {
			this.episode.infoBox = details.infobox;
		}

		// Computed last so it reflects the next_show_episodes just assigned.
		this.episode.nextShowing = getNextShowing();

		this.hasDetails = true;
	}

	/**
	 * Filters with isPlayingOrStartingSoon at call time, so the result depends on the current
	 * clock.
	 */
	private List<Episode> getNextShowing() {
		List<Episode> nextShowing = new ArrayList<>();
		for (Episode episode: this.next_show_episodes) {
			if (episode.isPlayingOrStartingSoon()) {
				nextShowing.add(episode);
			}
		}
		return nextShowing;
	}

	/**
	 * The response must have a non-null episode, channel, show and video row list.
	 */
	public static EpisodeDetails fromEPG(EPGEpisodeDetails e) {
		Episode episode = new Episode(e.episode);
		Channel channel = new Channel(e.channel);
		Show show = new Show(e.show);
		show.channel = channel;

		episode.show = show;
		episode.channel = channel;

		EpisodeDetails details = new EpisodeDetails(episode);
		// Replaces details.episode with a new Episode built from e.episode and gives it new Show
		// and Channel objects, not the ones built above.
		details.populateDeeplinks(e);
		// The new Show created by populateDeeplinks has no channel link, so it is relinked to the
		// new channel here.
		details.episode.show.channel = details.episode.channel;
		details.header_deeplinks = e.header_deeplinks;

		List<VideoDocumentRow> videoDocumentRows = new ArrayList<VideoDocumentRow>();
		for (EPGVideoDocumentRow epgVideoDocumentRow : e.epgVideoDocumentRows) {
			videoDocumentRows.add(new VideoDocumentRow(epgVideoDocumentRow));
		}
		// Replaces the list that populateDeeplinks appended to, so the rows are not duplicated.
		details.video_document_rows = videoDocumentRows;

		episode.nextShowing = details.getNextShowing();

		return details;
	}

	public static final Deserializer CREATOR = new Deserializer();

	public static class Deserializer implements Parcelable.Creator<EpisodeDetails> {
		@Override
		public EpisodeDetails createFromParcel(Parcel in) {
			EpisodeDetails details = new EpisodeDetails();
			details.episode = in.readParcelable(Episode.class.getClassLoader());
			in.readTypedList(details.deeplinks, DeeplinkCategory.CREATOR);
			in.readTypedList(details.related_episodes, Episode.CREATOR);
			in.readTypedList(details.upcoming_episodes, Episode.CREATOR);
			in.readTypedList(details.video_document_rows, VideoDocumentRow.CREATOR);
			// The flag is read back as 1 or 0 because the write side stores it with writeInt.
			details.hasDetails = in.readInt() == 1;
			details.notification = in.readParcelable(AppNotification.class.getClassLoader());
			details.header_deeplinks = in.readParcelable(DeeplinkCategory.class.getClassLoader());
			return details;
		}

		@Override
		public EpisodeDetails[] newArray(int size) {
			return new EpisodeDetails[size];
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must mirror createFromParcel. next_show_episodes is not written.
		dest.writeParcelable(episode, flags);
		dest.writeTypedList(deeplinks);
		dest.writeTypedList(related_episodes);
		dest.writeTypedList(upcoming_episodes);
		dest.writeTypedList(video_document_rows);
		dest.writeInt(hasDetails ? 1 : 0);
		dest.writeParcelable(notification, flags);
		dest.writeParcelable(header_deeplinks, flags);
	}

	public boolean hasDetails() {
		return this.hasDetails;
	}
}
