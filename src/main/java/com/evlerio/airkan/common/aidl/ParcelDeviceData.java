/*
 * Describes a remote device (identifiers, network address, port, session data and a set of
 * descriptive fields) and moves it across an Android Parcel. Writing always emits the same fixed
 * sequence of fields, while reading uses the static protocolVersion to decide how many trailing
 * field groups to consume, so a shorter record can still be read. When protocolVersion is
 * negative, the first parcel read picks a version from how much data remains after the four
 * leading strings, and that value then applies to every later read in the process. The copy
 * constructor duplicates every field, including connectionType, which is never parcelled.
 */
package com.evlerio.airkan.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.airkan.common.AirkanLog;

public class ParcelDeviceData implements Parcelable {
    public static final int DEVICE_TYPE_PHONE = 2;
    public static final int DEVICE_TYPE_TV = 1;
    /**
     * Static: one value governs how every instance in the process is read. Starts at 5; only a
     * negative value triggers detection in readFields.
     */
    public static int protocolVersion = 5;
    public String address = null;
    public String serialNumber = null;

    public int port = 0;
    public int channel = 0;
    public int state = 0;
    public String deviceId;
    public String deviceName;
    public String token = null;
    public String friendlyName = "";
    public String manufacturer = "";
    public String firmware = "";
    /**
     * Keeps this default of 1 whenever a parcel is read at a protocolVersion below 2, because that
     * is the lowest version whose group includes this field.
     */
    public int screenCount = 1;
    public String language = "";
    /**
     * Keeps this default whenever a parcel is read at a protocolVersion below 2, since the field
     * belongs to the group read from version 2 on.
     */
    public String sessionKey = "-1";
    public String region = "";
    public int capabilities = 0;
    public int volumeLevel = 0;
    public String hostName = null;
    public String macAddress = null;
    /**
     * Only a protocolVersion of 5 or higher reads this field, so at any lower version this default
     * string survives readFields unchanged.
     */
    public String appVersion = "16777494";
    public int flags = 0;

    public ParcelDeviceData() {

    }

    private ParcelDeviceData(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    /**
     * Sets token to an empty string rather than leaving the field's null default, while
     * serialNumber stays null.
     */
    public ParcelDeviceData(String deviceId, String deviceName,
            String address) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.address = address;
        serialNumber = null;
        token = "";
    }

    public ParcelDeviceData(String deviceId, String deviceName,
            String address, String serialNumber, String token) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.address = address;
        this.serialNumber = serialNumber;
        this.token = token;
    }

    private ParcelDeviceData(String deviceId, String deviceName,
            String address, String serialNumber, int port, String token) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.address = address;
        this.serialNumber = serialNumber;
        this.port = port;
        this.token = token;
    }

    public ParcelDeviceData(String deviceId, String deviceName,
            String address, String serialNumber, int port, String token, String sessionKey) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.address = address;
        this.serialNumber = serialNumber;
        this.port = port;
        this.token = token;
        this.sessionKey = sessionKey;
    }

    public ParcelDeviceData(String deviceId, String deviceName,
            String address, String serialNumber, int port, String token, String sessionKey, String friendlyName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.address = address;
        this.serialNumber = serialNumber;
        this.port = port;
        this.token = token;
        this.sessionKey = sessionKey;
        this.friendlyName = friendlyName;
    }

    /**
     * Copies field by field. connectionType is copied here even though writeToParcel does not
     * carry it, so a copy keeps its value while a parcel round trip resets it to 0.
     */
    public ParcelDeviceData(ParcelDeviceData data) {
        deviceId = data.deviceId;
        deviceName = data.deviceName;
        address = data.address;
        serialNumber = data.serialNumber;
        port = data.port;
        state = data.state;
        channel = data.channel;
        token = data.token;
        friendlyName = data.friendlyName;
        manufacturer = data.manufacturer;
        firmware = data.firmware;
        screenCount = data.screenCount;
        language = data.language;
        sessionKey = data.sessionKey;
        region = data.region;
        capabilities = data.capabilities;
        volumeLevel = data.volumeLevel;
        hostName = data.hostName;
        macAddress = data.macAddress;
        appVersion = data.appVersion;
        flags = data.flags;
        connectionType = data.connectionType;
    }


    private ParcelDeviceData(Parcel in) {
        readFields(in);
    }

    /**
     * Reads the four leading strings unconditionally, then gated groups: a version above 0 adds
     * port, 2 or more adds channel through sessionKey, 3 adds region and capabilities, 4 adds
     * volume, host and MAC, and 5 adds appVersion. Each group must keep the same order that
     * writeToParcel uses. At version 5 every written field is consumed. At version 0 only the four
     * strings are read and the rest keep their defaults.
     */
    private void readFields(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        address = in.readString();
        serialNumber = in.readString();

        // Detection runs only while protocolVersion is negative and maps the remaining byte count
        // to a version. The assignment is static, so later parcels reuse the result without
        // checking again. For example, if dataAvail() is 16 here the version becomes 5, and any
        // count not listed gives 0, so only the leading strings are read.
        if (protocolVersion < 0) {
            if (in.dataAvail() == 1) {
                protocolVersion = 1;
            } else if (in.dataAvail() == 10) {
                protocolVersion = 2;
            } else if (in.dataAvail() == 12) {
                protocolVersion = 3;
            } else if (in.dataAvail() == 15) {
                protocolVersion = 4;
            } else if (in.dataAvail() == 16) {
                protocolVersion = 5;
            } else {
                protocolVersion = 0;
            }
        }
        // Logs the remaining byte count on every read, at error level, whichever version is in
        // force.
        AirkanLog.logError("parcelDeviceData","parceldd dataavail: " + in.dataAvail());
        if (protocolVersion > 0) {
            port = in.readInt();
        }

        if (protocolVersion >= 2) {
            channel = in.readInt();
            state = in.readInt();
            token = in.readString();
            friendlyName = in.readString();
            manufacturer = in.readString();
            firmware = in.readString();
            screenCount = in.readInt();
            language = in.readString();
            sessionKey = in.readString();
        }

        if (protocolVersion >= 3) {
            region = in.readString();
            capabilities = in.readInt();
        }

        if (protocolVersion >= 4) {
            volumeLevel = in.readInt();
            hostName = in.readString();
            macAddress = in.readString();
        }

        if (protocolVersion >= 5) {
            appVersion = in.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes these twenty fields regardless of protocolVersion, so a reader at a lower version
     * leaves the trailing ones unread. The flags parameter shadows the flags field, which is
     * neither written here nor read in readFields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceId);
        out.writeString(deviceName);
        out.writeString(address);
        out.writeString(serialNumber);
        out.writeInt(port);
        out.writeInt(channel);
        out.writeInt(state);
        out.writeString(token);
        out.writeString(friendlyName);
        out.writeString(manufacturer);
        out.writeString(firmware);
        out.writeInt(screenCount);
        out.writeString(language);
        out.writeString(sessionKey);
        out.writeString(region);
        out.writeInt(capabilities);
        out.writeInt(volumeLevel);
        out.writeString(hostName);
        out.writeString(macAddress);
        out.writeString(appVersion);
    }

    /**
     * Android rebuilds instances through this CREATOR. createFromParcel goes through the private
     * constructor, and therefore through readFields and the shared protocolVersion.
     */
    public static final Parcelable.Creator<ParcelDeviceData> CREATOR = new Parcelable.Creator<ParcelDeviceData>() {

        private static ParcelDeviceData parseParcel(Parcel in) {
            return new ParcelDeviceData(in);
        }

        private static ParcelDeviceData[] allocArray(int count) {
            return new ParcelDeviceData[count];
        }

        @Override
        public ParcelDeviceData createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public ParcelDeviceData[] newArray(int size) {
            return allocArray(size);
        }

    };

    /** The TV's video platform, read by the assistant (0: the TV's own sources); not parcelled. */
    public int connectionType = 0;
}
