/*
 * Parcelable identifying a video by a long media id, an int episode and a byte preferred-source
 * code, written in that order. It can be filled from a VideoSnapshot. ParcelVideoInfo embeds it as
 * a nested Parcelable, and its getters treat a missing instance as all zeros.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.airkan.common.media.VideoSnapshot;

public class ParcelEvlerioVideoInfo implements Parcelable {
    public long mediaId = 0L;
    public int episode = 0;
    public byte preferSource = 0;


    public ParcelEvlerioVideoInfo() {
    }

    /**
     * Copies timestamp into mediaId, sequence into episode and quality into preferSource; snapshot
     * must not be null, since its fields are read directly.
     */
    public ParcelEvlerioVideoInfo(VideoSnapshot snapshot) {
        this.mediaId = snapshot.timestamp;
        this.episode = snapshot.sequence;
        this.preferSource = snapshot.quality;
    }

    /**
     * Reads long, int, then byte, the exact order writeToParcel emits.
     */
    private ParcelEvlerioVideoInfo(Parcel source) {
        mediaId = source.readLong();
        episode = source.readInt();
        preferSource = source.readByte();
    }

    private void readFromParcel(Parcel source) {
        mediaId = source.readLong();
        episode = source.readInt();
        preferSource = source.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mediaId);
        dest.writeInt(episode);
        dest.writeByte(preferSource);
    }

    public static final Parcelable.Creator<ParcelEvlerioVideoInfo> CREATOR = new Parcelable.Creator() {
        private ParcelEvlerioVideoInfo parseParcel(Parcel source) {
            return new ParcelEvlerioVideoInfo(source);
        }

        private ParcelEvlerioVideoInfo[] allocArray(int size) {
            return new ParcelEvlerioVideoInfo[size];
        }

        @Override
        public final Object createFromParcel(Parcel x0) {
            return new ParcelEvlerioVideoInfo(x0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelEvlerioVideoInfo[size];
        }
    };
}
