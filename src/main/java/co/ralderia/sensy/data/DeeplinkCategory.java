/*
 * Groups deep links under a category name and a verbose label, and carries them through a Parcel
 * by writing the name, then the label, then the typed list of links.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DeeplinkCategory implements Parcelable {

	public String category;
	public String category_verbose;
	public List<DeepLink> documents = new ArrayList<DeepLink>();

	public static final Deserializer CREATOR = new Deserializer();

	public static class Deserializer implements Parcelable.Creator<DeeplinkCategory> {
		@Override
		public DeeplinkCategory createFromParcel(Parcel in) {
			DeeplinkCategory category = new DeeplinkCategory();
			category.category = in.readString();
			category.category_verbose = in.readString();
			// Fills the list created by the field initializer, which readTypedList needs to be
			// non-null. Each element is rebuilt with DeepLink.CREATOR.
			in.readTypedList(category.documents, DeepLink.CREATOR);
			return category;
		}

		@Override
		public DeeplinkCategory[] newArray(int size) {
			return new DeeplinkCategory[size];
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(category);
		dest.writeString(category_verbose);
		dest.writeTypedList(documents);
	}
}
