/*
 * Notification payload with an id, type, texts, image references, deeplink, expiry and an optional
 * Reason, passed between components as a Parcelable. createFromParcel must read the nine fields in
 * exactly the order writeToParcel writes them: an int, six strings, an int, then the Reason.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AppNotification implements Parcelable {
	public int nid;
	public String type;
	public String title;
	public String text;
	public String big_picture;
	public String image;
	public String deeplink;
	public int expires;
	public Reason reason;

	/**
	 * Returns the reason's verbose text, or an empty string when there is no reason or it has no
	 * verbose text, so callers never get null.
	 */
	public String getNotificationReasonVerbose() {
		if(reason != null && reason.verbose != null)
			return reason.verbose;
		return "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nid);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(big_picture);
		dest.writeString(image);
		dest.writeString(deeplink);
		dest.writeInt(expires);
		// A null reason is written as null and comes back as null from readParcelable.
		dest.writeParcelable(reason, flags);
	}

	public static final Deserializer CREATOR = new Deserializer();

	public static class Deserializer implements Creator<AppNotification> {
		@Override
		public AppNotification createFromParcel(Parcel source) {
			AppNotification appNotification = new AppNotification();
			appNotification.nid = source.readInt();
			appNotification.type = source.readString();
			appNotification.title = source.readString();
			appNotification.text = source.readString();
			appNotification.big_picture = source.readString();
			appNotification.image = source.readString();
			appNotification.deeplink = source.readString();
			appNotification.expires = source.readInt();
			appNotification.reason = source.readParcelable(Reason.class.getClassLoader());
			return appNotification;
		}

		@Override
		public AppNotification[] newArray(int size) {
			return new AppNotification[size];
		}
	}
}
