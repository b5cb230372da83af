/*
 * Holds an app icon reference and an image mode, readable from JSON and passable through a Parcel.
 * The two strings are written and read back in the same order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AndroidApp implements Parcelable {
    public String icon;

    @SerializedName("image_mode")
    public String imageMode;

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isPortraitImage() {
        // The comparison starts from the literal, so a null imageMode gives false. Any value other
        // than exactly "portrait" also gives false.
        return "portrait".equals(imageMode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(imageMode);
    }

    public static final Deserializer CREATOR = new Deserializer();

    public static class Deserializer implements Parcelable.Creator<AndroidApp> {
        @Override
        public AndroidApp createFromParcel(Parcel source) {
            AndroidApp androidApp = new AndroidApp();
            androidApp.icon = source.readString();
            androidApp.imageMode = source.readString();
            return androidApp;
        }

        @Override
        public AndroidApp[] newArray(int size) {
            return new AndroidApp[size];
        }
    }
}
