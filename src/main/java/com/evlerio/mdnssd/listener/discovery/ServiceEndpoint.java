/*
 * Mutable host and port pair. AirkanClient hands it to the listener with each service it reports.
 */
package com.evlerio.mdnssd.listener.discovery;

/**
 * ServiceEndpoint.
 */
public final class ServiceEndpoint {
    public String host;
    public int port;

    public ServiceEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    private String getHost() {
        return this.host;
    }

    private int getPort() {
        return this.port;
    }
}
