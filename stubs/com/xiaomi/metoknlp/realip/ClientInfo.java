package com.xiaomi.metoknlp.realip;

/**
 * Stand-in for the location SDK's client description, which the network monitor also tells of
 * network changes: where its server is and what it shows.
 */
public final class ClientInfo {
    final RealIpReporter reporter;
    public String serverOrigin = "";
    public String displayOrigin = "";
    public boolean networkAvailable;

    ClientInfo(RealIpReporter reporter, byte unused) {
        this.reporter = reporter;
    }

    void onNetworkChanged(boolean available) {
        networkAvailable = available;
    }
}
