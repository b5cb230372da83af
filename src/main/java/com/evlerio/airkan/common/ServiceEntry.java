/*
 * Describes one discovered network service, built from a ParcelService, from another entry, or
 * from address and host details. fullHash decides whether two entries are the same device, while
 * addressHash groups them by name, type and port only.
 */
package com.evlerio.airkan.common;

import com.evlerio.airkan.common.aidl.ParcelService;

public final class ServiceEntry {

    public static final String btSpeakerTag = "BTSpeaker";
    private static String serviceDataTag = "ServiceData";

    public String       name;
    public String       displayName;
    public String       type;
    public int          port;
    public String[]     addresses;
    public String       ipAddress;
    public String       hostName;
    public String       macAddress;
    public String       extraData;

    public ServiceEntry() {
    }

    /**
     * Maps parcel fields by position rather than by name: the parcel's host becomes type, hops
     * becomes addresses and description becomes extraData. displayName starts as name.
     */
    public ServiceEntry(ParcelService service) {
        this.name = service.name;
        this.type = service.host;
        this.port = service.port;
        if (service.hops != null) {
            this.addresses = service.hops.clone();
        }
        else {
            addresses = null;
        }
        this.displayName = name;
        this.extraData = service.description;
    }

    public ServiceEntry(ServiceEntry serviceEntry) {
        this.name = serviceEntry.name;
        this.type = serviceEntry.type;
        this.port = serviceEntry.port;
        if (serviceEntry.addresses != null) {
            this.addresses = serviceEntry.addresses.clone();
        }
        this.displayName = serviceEntry.displayName;
        this.hostName = serviceEntry.hostName;
        this.extraData = serviceEntry.extraData;
    }

    public ServiceEntry(String[] addresses, String name, String macAddress, String ipAddress, String hostName) {
        this.name = name;
        this.displayName = this.name;
        if (addresses != null) {
            this.addresses = addresses.clone();
        }
        else {
            this.addresses = null;
        }
        this.ipAddress = ipAddress;
        this.hostName = hostName;
        this.macAddress = macAddress;
    }

    private boolean sameIpAs(ServiceEntry serviceEntry) {
        boolean sameIp = false;

        int sourceHash = addressHash();
        int destHash = serviceEntry.addressHash();
        sameIp = (sourceHash == destHash) ? true : false;

        return sameIp;
    }

    /**
     * String concatenation turns null fields into the text null. So name tv, type _x and port 80,
     * with no addresses and no extraData, hash the string tv_x80nullnull. Of the addresses, only
     * the last one counts.
     */
    private int fullHash() {
        return (name + type + port + lastAddress() + extraData).hashCode();
    }

    /**
     * Despite the name, no address is part of this hash, so entries that differ only in their
     * addresses hash alike.
     */
    public int addressHash() {
        return (name + type + port).hashCode();
    }

    /**
     * Equal hashes are taken as the same device, so two different field strings that happen to
     * collide also match.
     */
    public boolean isSameDevice(ServiceEntry serviceEntry) {
        return fullHash() == serviceEntry.fullHash();
    }

    public String lastAddress() {
        if (addresses != null && addresses.length > 0) {
            return addresses[addresses.length - 1];
        }
        else {
            return null;
        }
    }

    public String getDisplayName() {
        String displayName = null;
        // The type match ignores case. Other types take the macAddress field that MdnsExtraData
        // fills from extraData.
        if ("_adb._airkan.".equalsIgnoreCase(type)) {
            displayName = hostName;
        } else {
            MdnsExtraData mdnsExtraData = new MdnsExtraData();
            mdnsExtraData.parseExtraData(extraData);
            displayName = mdnsExtraData.macAddress;
        }

        return displayName;
    }
}
