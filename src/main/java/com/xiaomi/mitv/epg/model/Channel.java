package com.xiaomi.mitv.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * full_name and station are not parceled, so they come back as null and 0.
 */
public class Channel implements Parcelable {
    public static final int TYPE_SD = 0; // normal video quality
    public static final int TYPE_HD = 1; // high definition video quality

    public String _id; // Id of the channel in our db
    public String code; // Channel code

    public String name; // Short channel name, e.g. CCTV-1
    public String full_name; // Full channel name
    public String number; // Channel number, e.g. 1

    /**
     * Extra channel number used for customizing.
     */
    public String cust_number = "";

    public int type; // 0 for SD, 1 for HD
    public String category[]; // Channel categories, e.g. movie,cctv
    public String poster; // Channel logo poster
    public int station; // ui use
    public int ky_id; // id used by cable TV
    public String phone_id; // channel phone code, could be ""

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example output: "Channel(CCTV-1,[movie cctv ])". Each category is followed by a space.
        sb.append("Channel(").append(name).append(",[");
        if (category != null) {
            for (String cat : category) {
                sb.append(cat).append(" ");
            }
        }
        sb.append("])");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match createFromParcel field for field.
        dest.writeString(_id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(cust_number);
        dest.writeInt(type);
        dest.writeInt(ky_id);
        dest.writeString(poster);
        dest.writeString(phone_id);
        if (category != null) {
            // The length goes first so the reader can size its array before readStringArray. A
            // null category comes back as an empty array, not null.
            dest.writeInt(category.length);
            dest.writeStringArray(category);
        } else {
            dest.writeInt(0);
            dest.writeStringArray(new String[]{});
        }
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        public Channel createFromParcel(Parcel in) {
            Channel ch = new Channel();
            ch._id = in.readString();
            ch.code = in.readString();
            ch.name = in.readString();
            ch.number = in.readString();
            ch.cust_number = in.readString();
            ch.type = in.readInt();
            ch.ky_id = in.readInt();
            ch.poster = in.readString();
            ch.phone_id = in.readString();
            int cat_len = in.readInt();
            ch.category = new String[cat_len];
            in.readStringArray(ch.category);
            return ch;
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
