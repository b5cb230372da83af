/*
 * Describes a link to content that can open either a web URL or an Android app, and moves it
 * between Android components through a Parcel. Deserializer must read fields in the same order
 * writeToParcel writes them: title, url, app list, thumbnail, app.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeepLink implements Parcelable {

	public String url;

	@SerializedName(value = "android_deeplink")
	public String androidDeeplink;

	@SerializedName(value = "android_apps")
	public List<String> androidApps = new ArrayList<String>();

	public String thumbnail;
	public AndroidApp app;
	private String title;
	public boolean isFeatured = false;

	public String getTitle() {
		// Whitespace is trimmed on every read, and a null title stays null.
		return title == null ? null : title.trim();
	}

	public static DeepLink fromUrl(String url) {
		DeepLink deeplink = new DeepLink();
		deeplink.url = url;
		return deeplink;
	}

	public static final Deserializer CREATOR = new Deserializer();

	public static class Deserializer implements Parcelable.Creator<DeepLink> {
		@Override
		public DeepLink createFromParcel(Parcel in) {
			DeepLink deepLink = new DeepLink();
			deepLink.title = in.readString();
			deepLink.url = in.readString();
			// Replaces the list from the field initializer with a new one read from the parcel.
			deepLink.androidApps = in.createStringArrayList();
			deepLink.thumbnail = in.readString();
			deepLink.app = in.readParcelable(AndroidApp.class.getClassLoader());
			return deepLink;
		}

		@Override
		public DeepLink[] newArray(int size) {
			return new DeepLink[size];
		}
	}

	/**
	 * Returns the first package name in androidApps, or null when the list is null or empty.
	 */
	public String getApp() {
		if (androidApps != null && androidApps.size() > 0) {
			return androidApps.get(0);
		}

		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
		dest.writeStringList(androidApps);
		dest.writeString(thumbnail);
		dest.writeParcelable(app, 0);
	}

}
