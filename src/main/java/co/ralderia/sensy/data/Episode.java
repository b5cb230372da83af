/*
 * Models one broadcast of a show on a channel and answers time-based questions about it: whether
 * it is on now, about to start or still to come, how far through it is, and a readable status
 * line. Every time check builds Calendar values from startsAt and a duration in minutes and
 * compares them with the current clock, so results change from call to call. Reminder queries go
 * to the shared reminders manager. The sharing, deep link and app-indexing helpers build text and
 * URIs from the show id.
 */
package co.ralderia.sensy.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.PrettyTime;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.data.EPGEpisode;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.api.data.OperationResult;

import com.google.android.gms.appindexing.Action;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Any show episode that the user can watch, includes
 * reference to the Show, Channel and the time.
 */
public class Episode implements Parcelable {

	public int id;
	private String title;
	private String image;
	public Date startsAt;
	public int duration;
	public Show show;
	public Channel channel;
	public List<Episode> nextShowing;
	public InfoBox infoBox;

	/**
	 * Maps each non-null channel code to its channel, and when two episodes share a code the later
	 * one in the list wins. Every episode must have a channel.
	 */
	public static HashMap<String, Channel> getCodeMap(List<Episode> episodes) {
		HashMap<String, Channel> channelMap = new HashMap<>();

		for (Episode episode : episodes) {
			String code = episode.channel.getCode();
			if (code != null) {
				channelMap.put(code, episode.channel);
			}
		}

		return channelMap;
	}

	/**
	 * Unlike getCodeMap, keeps every entry in list order, duplicates included, and pairs the
	 * channel id with its code.
	 */
	public static ArrayList<Map.Entry<Integer, String>> getCodeList(List<Episode> episodes) {
		ArrayList<Map.Entry<Integer, String>> list = new ArrayList<>();

		for (Episode episode : episodes) {
			String code = episode.channel.getCode();
			if (code != null) {
				list.add(new AbstractMap.SimpleEntry<>(episode.channel.id, code));
			}
		}

		return list;
	}

	/**
	 * Builds "channel/title", for example "Channel A/Morning Show". With no channel name the slash
	 * is left out and only the title remains.
	 */
	public String getAnalyticsLabel() {
		String label = "";
		if (this.channel.name != null) {
			label += this.channel.name;
		}

		if (label.length() > 0) {
			label += "/";
		}

		String title = this.getDisplayTitle();
		if (title != null) {
			label += title;
		}

		return label;
	}

	/**
	 * Returns the trimmed episode title unless it is null or blank. Otherwise it returns the
	 * show's trimmed title, or the empty string when there is no show.
	 */
	public String getDisplayTitle() {
		String title;

		// The episode's own title wins over the show's title
		if (this.title != null && !this.title.trim().equals("")) {
			title = this.title.trim();
		} else {
			if (this.show != null) {
				title = this.show.title.trim();
			} else {
				title = "";
			}
		}
		return title;
	}

	public boolean isReminderSet() {
		return Backend.remindersManager.isReminderSet(this);
	}

	public boolean isEpisodeReminderSet() {
		return Backend.remindersManager.isEpisodeReminderSet(id);
	}

	/**
	 * Requires show to be non-null.
	 */
	public boolean isShowReminderSet() {
		return Backend.remindersManager.isShowReminderSet(show.id);
	}

	public void addReminder(boolean showDialog, final Callback<EPGEpisodeDetails> callback) {
		Backend.remindersManager.addReminder(this, showDialog, callback);
	}

	public void deleteReminder(boolean showDialog, final Callback<OperationResult> callback) {
		Backend.remindersManager.deleteReminder(this, showDialog, callback);
	}

	/**
	 * Progress is offered over the same open window as isPlaying.
	 */
	public boolean isProgressAvailable() {
		return isPlaying();
	}

	public String getShowtype() {
		if (this.show == null || this.show.showtype == null) {
			return "NA";
		}

		return this.show.showtype;
	}

	/**
	 * Series always allow a reminder. For a one-off show the start time, held in endsAt here, must
	 * be more than two whole minutes away. Integer division truncates the gap: a start 2 min 59 s
	 * ahead gives 2 and returns false, while 3 minutes ahead returns true. Past starts give
	 * negative minutes and also return false.
	 */
	public boolean canSetReminder() {
		Calendar now = Calendar.getInstance();
		Calendar endsAt = Calendar.getInstance();
		endsAt.setTime(startsAt);

		if (!show.isSeries) {
			long diff = endsAt.getTimeInMillis() - now.getTimeInMillis();
			long minutes = diff / (1000 * 60);

			if (minutes <= 2) {
				return false;
			}
		}

		return true;
	}

	private Calendar getEndsAt() {
		Calendar endsAt = Calendar.getInstance();
		endsAt.setTime(startsAt);
		endsAt.add(Calendar.MINUTE, this.duration);
		return endsAt;
	}

	/**
	 * The window is open at both ends, so the result is false at exactly startsAt and at the end
	 * instant. Example: a 20:00 start with duration 30 is true from just after 20:00 until just
	 * before 20:30.
	 */
	public boolean isPlaying() {
		Calendar current = Calendar.getInstance();
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();

		startTime.setTime(this.startsAt);
		endTime.setTime(this.startsAt);
		endTime.add(Calendar.MINUTE, this.duration);

		if (current.after(startTime) && current.before(endTime)) {
			return true;
		}

		return false;
	}

	/**
	 * Same as isPlaying, but the window opens ten minutes early, so a 20:00 start counts from just
	 * after 19:50.
	 */
	public boolean isPlayingOrStartingSoon() {
		Calendar current = Calendar.getInstance();
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();

		startTime.setTime(this.startsAt);
		startTime.add(Calendar.MINUTE, -10);

		endTime.setTime(this.startsAt);
		endTime.add(Calendar.MINUTE, this.duration);

		return current.after(startTime) && current.before(endTime);
	}

	/**
	 * Same check as isPlayingOrStartingSoon, with a five-minute lead instead of ten.
	 */
	public boolean isPlayingOrAboutToStart() {
		Calendar current = Calendar.getInstance();
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();

		startTime.setTime(this.startsAt);
		startTime.add(Calendar.MINUTE, -5);

		endTime.setTime(this.startsAt);
		endTime.add(Calendar.MINUTE, this.duration);

		return current.after(startTime) && current.before(endTime);
	}

	/**
	 * True for anything whose end time has not passed, including episodes far in the future.
	 */
	public boolean isPlayingOrInFuture() {
		Calendar endTime = getEndsAt();
		Calendar current = Calendar.getInstance();

		return current.before(endTime);
	}

	public Episode() {
	}

	/**
	 * Copies the start instant into a new Date through a Calendar. Show and channel are left null
	 * for the caller to set.
	 */
	public Episode(EPGEpisode e) {
		this.id = e.id;
		this.title = e.title;
		this.image = e.image;

		long startTimestamp = e.startsAt.getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTimestamp);

		this.duration = e.duration;
		this.startsAt = cal.getTime();
	}

	/**
	 * Returns elapsed minutes divided by duration: a quarter hour into a one-hour show gives 15/60
	 * = 0.25. The value is negative before the start and above 1 after the end. With a duration of
	 * zero, float division gives infinity or NaN rather than throwing.
	 */
	public float getProgress() {
		Calendar currentTime = Calendar.getInstance();

		// time diff (minute)
		float diff = currentTime.getTimeInMillis() - this.startsAt.getTime();
		diff = diff / (1000 * 60);

		return diff / this.duration;
	}

	public String getDisplayDescription() {
		if (this.show != null) {
			return this.show.description;
		}
		return null;
	}

	/**
	 * The wording depends on isPlaying at the moment of the call. Needs both channel and show,
	 * because the web URI uses show.id.
	 */
	public String getShareText() {
		String activity = " will play on ";

		if (this.isPlaying()) {
			activity = " is playing on ";
		}

		String programAt = this.getDisplayTitle()
				+ activity
				+ this.channel.name
				+ ", "
				+ PrettyTime.humanizedTimeInterval(this.startsAt,
				this.duration);
		String shareText = programAt + "\n" + this.getWebUri();
		shareText += "\n\nGet Sensy app for Android";
		shareText += "\nhttps://play.google.com/store/apps/details?id=co.ralderia.sensy";
		return shareText;
	}

	/**
	 * Prefers the episode's own image, falls back to the show's image, and returns null if neither
	 * exists.
	 */
	public String getImage() {
		if (this.image != null) {
			return this.image;
		}
		if (this.show != null && this.show.image != null) {
			return this.show.image;
		}

		return null;
	}

	/**
	 * getPlayingStatus returns null when the start is four or more hours away, and then only the
	 * channel label is returned.
	 */
	public String getChannelAndStatus() {
		String status = this.getPlayingStatus(false);
		if (status != null) {
			return channel.getNameWithCode() + " \u2022 " + status;
		}
		return channel.getNameWithCode();
	}

	/**
	 * Returns a status line, or null when the start is 240 or more minutes away. Minute gaps use
	 * integer division, so they round down. short_string switches the units to "m" and "h" and
	 * ends the last-minute case with "now".
	 */
	public String getPlayingStatus(boolean short_string) {

		long diffHours;
		long diffMins;
		String mins = " minutes";
		String hours = " hours";

		if (short_string) {
			mins = "m";
			hours = "h";
		}

		Calendar current = Calendar.getInstance();
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();

		startTime.setTime(this.startsAt);
		endTime.setTime(this.startsAt);
		endTime.add(Calendar.MINUTE, this.duration);

		String status = null;

		// Computed before the branch. It is negative once the show has started, so it is only used
		// as-is in the upcoming case.
		long diff = (startTime.getTimeInMillis() - current.getTimeInMillis())
				/ (1000 * 60);

		// At exactly startsAt this is false, so the on-air branch handles that instant.
		if (current.before(startTime)) {
			if (diff < 1) {
				status = "Starts now";
			} else if (diff < 60) {
				status = "Starts in " + diff + mins;
			} else if (diff < 240) {
				// Example: 175 minutes is 2 h 55 m, and more than 50 leftover minutes round up to
				// "Starts in 3 hours". 130 minutes gives "Starts in 2 hours, 10 minutes", while
				// 123 minutes drops the 3 leftover minutes and gives "Starts in 2 hours".
				diffHours = diff / 60;
				diffMins = diff % 60;
				if (diffMins > 50) {
					diffHours = diffHours + 1;
					diffMins = 0;
				}
				status = "Starts in " + diffHours + hours;
				if (diffMins > 5) {
					status += ", " + diffMins + mins;
				}
			}
		} else {
			if (current.after(endTime)) {
				status = "Show has ended";
			} else if (this.duration <= 30) {
				status = "Playing Now";
			} else {
				// The test below means the show started less than 20 minutes ago.
				Calendar twentyMinutesAgo = Calendar.getInstance();
				twentyMinutesAgo.add(Calendar.MINUTE, -20);

				if (twentyMinutesAgo.before(startTime)) {
					diff = (current.getTimeInMillis() - startTime
							.getTimeInMillis()) / (1000 * 60);
					if (diff < 1) {
						status = "Just Started";
					} else {
						status = "Started " + diff + mins + " back";
					}
				} else {
					// When the end falls within the next hour, the remaining minutes are shown: 45
					// minutes left gives "Ends in 45 minutes", and 1 minute or less gives "Ends in
					// a minute".
					Calendar plus60 = Calendar.getInstance();
					plus60.add(Calendar.MINUTE, 60);
					if (plus60.after(endTime)) {
						diff = (endTime.getTimeInMillis() - current
								.getTimeInMillis()) / (1000 * 60);
						if (diff > 1) {
							status = "Ends in " + diff + mins;
						} else {
							status = "Ends ";
							if (short_string) {
								status += "now";
							} else {
								status += "in a minute";
							}
						}
					} else {
						status = "Playing Now";
					}
				}
			}
		}
		return status;
	}

	/**
	 * The write order must match createFromParcel: id, title, image, start as epoch millis,
	 * duration, show, channel. nextShowing and infoBox are not included.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.image);
		dest.writeLong(startsAt.getTime());
		dest.writeInt(this.duration);
		dest.writeParcelable(this.show, flags);
		dest.writeParcelable(this.channel, flags);
	}

	public static final Deserializer CREATOR = new Deserializer();

	public static class Deserializer implements Parcelable.Creator<Episode> {
		public Episode createFromParcel(Parcel in) {

			Episode episode = new Episode();
			episode.id = in.readInt();
			episode.title = in.readString();
			episode.image = in.readString();

			long startTimestamp = in.readLong();
			// Rebuilds the Date from epoch millis, so the time zone does not change the instant.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(startTimestamp);

			episode.startsAt = cal.getTime();

			episode.duration = in.readInt();
			// Uses Episode's class loader for both the show and the channel.
			episode.show = in.readParcelable(Episode.class.getClassLoader());
			episode.channel = in.readParcelable(Episode.class.getClassLoader());

			return episode;
		}

		public Episode[] newArray(int size) {
			return new Episode[size];
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Appends show.id to the backend show endpoint, so show must be non-null.
	 */
	private Uri getWebUri() {
		return Uri.parse(Backend.SHOW_ENDPOINT + show.id);
	}

	public Uri getDeeplink() {
		String deeplink = "android-app://co.ralderia.appsense/sensy/show/" + show.id;
		return Uri.parse(deeplink);
	}

	/**
	 * Pairs the display title with the web URI and the app deep link, and both are built from the
	 * same show id.
	 */
	public Action getAppIndexingAction() {
		return Action.newAction(
				Action.TYPE_VIEW,
				getDisplayTitle(),
				getWebUri(),
				getDeeplink()
		);
	}
}
