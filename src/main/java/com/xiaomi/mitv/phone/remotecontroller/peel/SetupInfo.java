/*
 * A Gson model of one room record in the stored info: its name, numeric room id, id, provider,
 * country, EPG settings and device list. @SerializedName ties each field to its JSON key, so Java
 * field names can change without touching the stored format. roomintid is the key that
 * mergeDeviceLists renumbers, so it must stay an integer. nextpoll is read as a long.
 */
package com.xiaomi.mitv.phone.remotecontroller.peel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SetupInfo {

    public static final class DeviceInfo {
        @SerializedName("id")
        public String id;

        @SerializedName("brand")
        public String brand;

        @SerializedName("codesetid")
        public int codeSetId;

        @SerializedName("type")
        public int type;

    }

    public static final class EpgInfo {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("type")
        public String type;

        @SerializedName("mso")
        public String mso;

        @SerializedName("zipcode")
        public String zipCode;

        @SerializedName("boxtype")
        public String boxType;

        @SerializedName("channeldifference")
        public String channelDifference;

        @SerializedName("nextpoll")
        public long nextPoll;
    }

    @SerializedName("name")
    public String name;

    @SerializedName("roomintid")
    public int roomIntId;

    @SerializedName("id")
    public String id;

    @SerializedName("provider")
    public String provider;

    @SerializedName("countrycode")
    public String countryCode;

    @SerializedName("epg")
    public EpgInfo epg;

    @SerializedName("devices")
    public List<DeviceInfo> devices;
}
