/*
 * Holds a protocol version as a number and a label. The no-argument constructor leaves the
 * defaults 0x01000000 and "Airkan Protocol Version 1.0".
 */
package com.evlerio.airkan.common;

public final class ProtocolVersion {
    public int versionNumber   = 0x01000000;
    public String versionString = "Airkan Protocol Version 1.0";

    public ProtocolVersion() {
    }

    public ProtocolVersion(int number, String versionString) {
        this.versionNumber = number;
        this.versionString = versionString;
    }

    private int getVersionNumber() {
        return versionNumber;
    }

    private void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    private void setVersionString(String versionString) {
        this.versionString = versionString;
    }

    private boolean sameVersion(ProtocolVersion pv) {
        return pv != null && this.versionNumber == pv.versionNumber;
    }

    private String getVersionString() {
        return versionString;
    }

    /**
     * Compares plain signed ints, so any number with the top bit set counts as older than every
     * non-negative one. A null argument gives false.
     */
    private boolean isNewerThan(ProtocolVersion pv) {
        return pv != null && this.versionNumber > pv.versionNumber;
    }

}
