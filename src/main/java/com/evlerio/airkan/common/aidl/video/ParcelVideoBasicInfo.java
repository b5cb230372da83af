package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.airkan.common.media.VideoBasicInfo;

/**
 * Parcelable form of VideoBasicInfo (what to play on the TV: title, url, length, start position),
 * plus the music metadata of an audio item.
 */
public class ParcelVideoBasicInfo implements Parcelable {
    public String header;
    public String url;
    public String deviceName;
    public String thumbnail;
    public String title;
    public int length = -1;
    public int position = 0;
    public String musicMetadata;

    public ParcelVideoBasicInfo(VideoBasicInfo info) {
        header = info.header;
        url = info.url;
        deviceName = info.deviceName;
        thumbnail = info.thumbnail;
        title = info.title;
        length = info.length;
        position = info.position;
    }

    private ParcelVideoBasicInfo(Parcel source) {
        header = source.readString();
        url = source.readString();
        deviceName = source.readString();
        thumbnail = source.readString();
        title = source.readString();
        length = source.readInt();
        position = source.readInt();
        musicMetadata = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(header);
        dest.writeString(url);
        dest.writeString(deviceName);
        dest.writeString(thumbnail);
        dest.writeString(title);
        dest.writeInt(length);
        dest.writeInt(position);
        dest.writeString(musicMetadata);
    }

    public static final Parcelable.Creator<ParcelVideoBasicInfo> CREATOR = new Parcelable.Creator<ParcelVideoBasicInfo>() {
        @Override
        public ParcelVideoBasicInfo createFromParcel(Parcel source) {
            return new ParcelVideoBasicInfo(source);
        }

        @Override
        public ParcelVideoBasicInfo[] newArray(int size) {
            return new ParcelVideoBasicInfo[size];
        }
    };
}
