/*
 * Holds a notification's icon, title, text, big image, numeric id and two destination strings, and
 * carries them through a Parcel. toString gives a one-line summary of the four display fields, for
 * reading in logs or a debugger. Writer and Deserializer move the seven fields in one shared
 * order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Logger;

public class InfeedNotification implements Parcelable {
    private static final Logger LOGGER = new Logger(InfeedNotification.class.getName());

    public String icon;
    public String title;
    public String text;
    public String big_image;
    public int id;
    public String destination;
    public String destination_url;

    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    /**
     * Covers only icon, title, text and big_image; id and both destination fields are left out,
     * and a null field prints as "null".
     */
    public String toString()
    {
            return "icon: "+icon +" title: "+title+" text: " + text +" big_image: " +big_image;
    }


    /**
     * Six strings and one int are written in a fixed order. The int id sits between big_image and
     * destination, and createFromParcel must read it at that position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(big_image);
        dest.writeInt(id);
        dest.writeString(destination);
        dest.writeString(destination_url);
    }

    public static class Deserializer implements Parcelable.Creator<InfeedNotification> {
        @Override
        public InfeedNotification createFromParcel(Parcel src) {
            InfeedNotification infeedNotification = new InfeedNotification();
            infeedNotification.icon = src.readString();
            infeedNotification.title = src.readString();
            infeedNotification.text = src.readString();
            infeedNotification.big_image = src.readString();
            infeedNotification.id = src.readInt();
            infeedNotification.destination = src.readString();
            infeedNotification.destination_url= src.readString();
            return infeedNotification;
        }

        @Override
        public InfeedNotification[] newArray(int size) {
            return new InfeedNotification[size];
        }
    }
  
}
