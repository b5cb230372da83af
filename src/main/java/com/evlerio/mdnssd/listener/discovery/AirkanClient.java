/*
 * Connects to one endpoint over a socket, sends a version packet once the connection is ready, and
 * turns the reply's service list into ParcelService objects for a ServiceListener. The anonymous
 * ClientCallback drives the flow. onReady builds and sends the version packet. onClientData splits
 * the received bytes into packets with a type byte and a two-byte length, treats type 10 packets
 * as version replies, and then disconnects. reportServices parses the reply's description as a
 * JSON array and reports each element together with target.
 */
package com.evlerio.mdnssd.listener.discovery;

import android.os.Handler;
import android.util.Log;

import com.evlerio.airkan.common.ProtocolVersion;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.airkan.protocol.VersionData;
import com.evlerio.airkan.protocol.VersionPacket;
import com.evlerio.network.socket.ClientCallback;
import com.evlerio.network.socket.Connection;
import com.evlerio.network.socket.SocketConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Represents a client instance, connects to a remote service and get response
 * if the service is available.
 */
public final class AirkanClient {
    /**
     * Timeout.
     */
    private final int timeoutMillis = 5000;

    /**
     * Passed to the listener with every service found in this endpoint's reply.
     */
    public ServiceEndpoint target;
    private ServiceListener listener;

    /**
     * Handed to SocketConnection in the constructor, so the socket layer calls these methods. The
     * field initializer runs before the constructor body, so the value is already set there.
     */
    private ClientCallback callback = new ClientCallback() {
        @Override
        public final void onConnected() {
        }

        @Override
        public final void onReady(SocketConnection connection) {
            ProtocolVersion version = new ProtocolVersion(16777984, "Airkan Protocol Version 1.03");
            String.format("to send version:0x%s desc: %s", Integer.toHexString(version.versionNumber),
                    version.versionString);
            VersionData verData = new VersionData(version);
            VersionPacket verPkt = new VersionPacket();
            // Only a result of 0 leads to a send. Any other result sends nothing, so no reply
            // arrives on this connection.
            int result = verPkt.buildPacket(verData, (byte) 1);
            if (0 == result) {
                connection.send(verPkt.data);
            }
        }

        @Override
        public final void onClientData(SocketConnection connection, byte[] receivedBytes) {
            new StringBuilder("Recv bytes ").append(receivedBytes.length);
            int transferred = 0;
            int remain = receivedBytes.length;
            byte[] packetBytes;

            int offset = 0;
            // Each packet starts with a three-byte header: a type byte and a big-endian 16-bit
            // body length. The loop stops once fewer than three bytes are left.
            while (remain >= 3) {
                //parse packet len in header
                byte pktType = receivedBytes[offset];
                // The masks undo Java's sign extension of bytes. Header bytes 0x01 and 0x2C give
                // 0x0100 | 0x002C = 300, and adding the 3 header bytes below makes 303.
                int pktLen = ((receivedBytes[offset + 1] << 8) & 0xFF00) | (receivedBytes[offset + 2] & 0x00FF);
                pktLen += 3;

                String.format("pkt_len: %d", pktLen);

                // A packet that does not fit in what remains of this chunk ends the loop. Since
                // the connection is dropped below, those trailing bytes are discarded.
                if (pktLen > remain) {
                    break;
                } else {
                    packetBytes = new byte[pktLen];
                    System.arraycopy(receivedBytes, offset, packetBytes, 0, pktLen);
                    offset += pktLen;
                    transferred += pktLen;
                    // offset and transferred advance by the same amount, so remain is always the
                    // count of unread bytes in this chunk.
                    remain = receivedBytes.length - transferred;

                    String ret;
                    switch (pktType) {
                        // Only type 10 is parsed as a version reply; packets of other types are
                        // skipped.
                        case 10:
                            ret = parseResponse(packetBytes);
                            if (null != ret) {
                                reportServices(ret);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Runs after one received chunk, whether or not a type 10 packet was in it.
            connection.disconnect();
        }

        private String parseResponse(byte[] packetBytes) {
            String services = null;
            VersionPacket verPkt = new VersionPacket();
            // Only result 2 yields a description. Any other result leaves services null, so
            // reportServices is not called.
            int errCode = verPkt.parsePacket(packetBytes);
            switch (errCode) {
                case 2:
                    VersionData verData = verPkt.versionData;
                    new StringBuilder("version:0x").append(Integer.toHexString(verData.info.versionNumber)).append(" response:").append(verData.resolution);
                    // An unsupported resolution is only logged; the description is still returned
                    // and reported.
                    if (1 != verData.resolution) {
                        Log.w(tag, "version not supported");
                    }

                    services = verData.description;
                    break;
            }


            return services;
        }

        @Override
        public final void onIdle() {
        }

        @Override
        public final void onDisconnected() {
        }

        @Override
        public final void onShutdown() {

        }

    };

    public SocketConnection client;
    private Handler handler;

    /**
     * The tag for logging.
     */
    private final String tag = this.getClass().getSimpleName();

    public AirkanClient(ServiceEndpoint target, ServiceListener listener) {
        this.listener = listener;
        this.target = target;
        // The connection reports back through callback, which ties every reply to this client's
        // target and listener.
        client = new SocketConnection(callback);
    }

    private void verify() {
        String.format("=>Verify %s %d", target.host, target.port);
        SocketConnection c = client;
        String host = target.host;
        int port = target.port;

        synchronized (c) {
            if (null != c.connection) {
                c.connection.close();
            }

            c.connection = new Connection(host, port, c);
        }
    }

    private void reportServices(String services) {
        // An empty or missing description means there are no services, so the listener is not
        // called.
        if (null == services || services.length() == 0) {
            return;
        }

        try {
            JSONArray servicesJson = new JSONArray(services);
            if (servicesJson.length() > 0) {
                for (int i = 0; i < servicesJson.length(); i++) {
                    ParcelService ps = new ParcelService();
                    // Each element needs the keys name, type, port, extraText and ip. A missing
                    // key throws JSONException, which ends the loop in the catch, so earlier
                    // elements have been reported and later ones are not.
                    ps.name = servicesJson.getJSONObject(i).getString("name");
                    ps.host = servicesJson.getJSONObject(i).getString("type");
                    ps.port = servicesJson.getJSONObject(i).getInt("port");
                    ps.description = servicesJson.getJSONObject(i).getString("extraText");
                    // hops gets a one-element array holding the element's ip value.
                    ps.hops = new String[]{servicesJson.getJSONObject(i).getString("ip")};
                    // Called once per array element; every call carries the same target.
                    listener.onServiceFound(target, ps);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
