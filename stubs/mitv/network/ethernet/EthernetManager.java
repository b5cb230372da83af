package mitv.network.ethernet;

import android.net.DhcpInfo;

/**
 * Stand-in for the TV platform's Ethernet manager, which a phone does not have: the Ethernet port
 * is never up (state 0) and has no DHCP lease.
 */
public final class EthernetManager {
    private static final EthernetManager INSTANCE = new EthernetManager();

    public static EthernetManager getInstance() {
        return INSTANCE;
    }

    /** 2 would be "connected". */
    public int getState() {
        return 0;
    }

    public DhcpInfo getDhcpInfo() {
        return new DhcpInfo();
    }
}
