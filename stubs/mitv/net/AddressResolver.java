package mitv.net;

import java.net.InetAddress;

/**
 * Stand-in for the TV platform's address resolver (a platform extra a phone lacks): it resolves
 * nothing, so callers fall back to the plain host.
 */
public final class AddressResolver {
    private AddressResolver() {
    }

    public static InetAddress[] getAddress(String host) {
        return null;
    }
}
