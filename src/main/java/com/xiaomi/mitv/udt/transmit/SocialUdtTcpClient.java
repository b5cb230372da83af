/*
 * Carries app-to-app messages over one TCP session to one host and port at a time. connect reuses
 * or replaces the session, then registers each (local app, remote app) pair once by sending a
 * control packet and firing onConnected. sendData calls connect and then writes a 16-byte header
 * plus the body. ReadCallback, handed to the read task, parses incoming packets and passes them to
 * the DataCallback. The session field is the shared state, and the lock keeps it fixed between the
 * check in connect and the write.
 */
package com.xiaomi.mitv.udt.transmit;

import android.util.Pair;

import com.xiaomi.mitv.net.social.SocialTcpClient;
import com.xiaomi.mitv.udt.ConnectionCallback;
import com.xiaomi.mitv.udt.DataCallback;
import com.xiaomi.mitv.udt.UdtClient;
import com.xiaomi.mitv.udt.UdtPacket;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class SocialUdtTcpClient {
    private static final String TAG = "SocialUDTTCPClient";
    /**
     * Serializes connect and sendData, so the session is not replaced between a check and its use.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Called for each delivered packet; when null, incoming data is dropped.
     */
    DataCallback dataCallback;
    /**
     * Fired for each newly registered app pair; when null, no notification is sent and logRemove
     * keeps the keys.
     */
    ConnectionCallback connectionCallback;

    public SocialUdtTcpClient(DataCallback dataCallback, ConnectionCallback connectionCallback) {
        this.dataCallback = dataCallback;
        this.connectionCallback = connectionCallback;
    }

    /**
     * Set by connect, even when that connect then fails; sendPacket uses it without a null check,
     * so it must be non-null before any send.
     */
    ConnectionSession session;

    /**
     * One TCP link to a host and port, carrying a set of (local, remote) app id pairs.
     */
    final class ConnectionSession extends SocialTcpClient {
        // 高32位: local app id, 低32位: remote app id
        ConcurrentLinkedQueue<Long> connectionKeys = new ConcurrentLinkedQueue<Long>();

        protected ConnectionSession(String host, int port) {
            super(host, port);
        }

        /**
         * Registers a pair at most once. The key packs the local id into the high 32 bits and the
         * remote id into the low 32, so local 1 with remote 2 gives 0x0000000100000002. A new pair
         * first writes a connect control packet, then fires onConnected.
         */
        private void addConnection(int localAppId, final UdtClient client) {
            if (!connectionKeys.contains(((long) localAppId) << 32 | client.appId)) {
                new StringBuilder("add connect(").append(localAppId)
                        .append(",").append(client).append(")");
                connectionKeys.add(((long) localAppId) << 32 | client.appId);
                sendConnectPacketTo(SocialUdtTcpClient.this, localAppId, client.appId);
                notifyConnectionCreated(SocialUdtTcpClient.this, localAppId, client);
            }
        }

        /**
         * After the base hook runs, schedules the read task on the executor only when
         * readerStarted flips from false to true.
         */
        @Override
        protected final void logCreate() {
            super.logCreate();
            // A new ReadCallback, and with it a buffer of MAX_MESSAGE_SIZE + HEADER_MAX_LEN bytes,
            // is created even when no task is started.
            ReadCallback readCallback = new ReadCallback();
            // 读线程只启动一次
            if (readerStarted.compareAndSet(false, true)) {
                executor.execute(newReadTask(readCallback));
            }
        }

        /**
         * When a connection callback is set, drains every registered pair, so a later connect
         * registers them again and resends their control packets.
         */
        @Override
        protected final void logRemove() {
            super.logRemove();
            if (connectionCallback != null) {
                if (connectionKeys != null && connectionKeys.size() >= 0) {
                    while (!connectionKeys.isEmpty()) {
                        Long key = connectionKeys.remove();
                        // Splits the key back into the local id (high 32 bits) and the remote id
                        // (low 32 bits).
                        Pair<Integer, Integer> pair = new Pair<Integer, Integer>(
                                (int) ((key >> 32) & 0xffffffffL),
                                (int) (key & 0xffffffffL));
                        new StringBuilder(" on conn remove from localApp(").append(pair.first)
                                .append(") => remoteApp(").append(pair.second).append(")");
                        new UdtClient(pair.second, host, port);
                    }
                }
            }
        }


        /**
         * Reads one whole packet in steps: the first 16 header bytes, then the rest of the header
         * up to byte 7's length, then exactly bodyLength body bytes. Each step loops until its
         * limit is filled. Returns null when not connected, on a negative read count, on a header
         * length or body size out of range, or on any exception.
         */
        final UdtPacket readPacket(ByteBuffer buffer) {
            if (!connected.get()) {
                return null;
            }
            if (buffer == null) {
                return null;
            }
            buffer.clear();
            // Limiting the first read to 16 bytes keeps it inside this packet, since byte 7 is
            // needed to know the full header length.
            buffer.limit(UdtPacket.HEADER_MIN_LEN);
            try {
                while (buffer.hasRemaining()) {
                    long rc = read(buffer);
                    if (rc < 0) {
                        return null;
                    }
                }
                // array() returns the whole backing array, which for the ReadCallback buffer is
                // far longer than 16, so the short branch does not trigger for it.
                byte[] header = buffer.array();
                int headerLength;
                if (header == null || header.length < UdtPacket.HEADER_MIN_LEN) {
                    new StringBuilder("invalid message len:").append((header == null ? 0 : header.length));
                    headerLength = -1;
                } else {
                    headerLength = (header[7] & 0xff);
                }
                if (headerLength > UdtPacket.HEADER_MAX_LEN || headerLength < UdtPacket.HEADER_MIN_LEN) {
                    return null;
                }
                // Position is already 16, so raising the limit to headerLength reads only the
                // remaining header bytes; a 16-byte header reads nothing more.
                buffer.limit(headerLength);
                while (buffer.hasRemaining()) {
                    long rc = read(buffer);
                    if (rc < 0) {
                        return null;
                    }
                }
                byte[] headerData = null;
                headerData = new byte[headerLength];
                // flip sets the limit to headerLength and the position to 0; the copy goes through
                // the backing array and takes bytes 0 to headerLength-1.
                buffer.flip();
                System.arraycopy(buffer.array(), buffer.arrayOffset(), headerData, 0, headerLength);

                // Repeats UdtPacket's header checks inline, since its parsers are private to that
                // class.
                UdtPacket.PacketHeader packetHeader = null;
                if (headerData.length < UdtPacket.HEADER_MIN_LEN || headerData.length > UdtPacket.HEADER_MAX_LEN) {
                    new StringBuilder("invalid message len:").append(headerData.length);
                } else {
                    int version = ((headerData[1] >> 4) & (0xf));
                    int flags = (int) (headerData[1] & 0xf);

                    int head = (int) (headerData[2] & 0xff);
                    int packetHeaderLength = headerData[7] & 0xff;
                    if (packetHeaderLength >= UdtPacket.HEADER_MIN_LEN && packetHeaderLength <= UdtPacket.HEADER_MAX_LEN) {
                        int value = (((headerData[8] & 0xff) << 24) | ((headerData[9] & 0xff) << 16) | ((headerData[10] & 0xff) << 8) | (headerData[11] & 0xff));
                        if (value <= UdtPacket.MAX_MESSAGE_SIZE) {
                            // Sign-extended shorts: wire ids from 0x8000 up arrive negative in
                            // srcId and dstId.
                            short src = (short) (((headerData[12] & 0xff) << 8) | (headerData[13] & 0xff));
                            short dst = (short) (((headerData[14] & 0xff) << 8) | (headerData[15] & 0xff));
                            packetHeader = new UdtPacket.PacketHeader(head, dst, src, value, packetHeaderLength, version, flags);
                        }
                    }
                }
                if (packetHeader == null) {
                    return null;
                }
                // At most MAX_MESSAGE_SIZE after the check above, which the ReadCallback buffer
                // can hold.
                int bodyLength = packetHeader.bodyLength;
                // clear resets the position to 0, so the body overwrites the header bytes in the
                // same array; the header has already been copied out.
                buffer.clear();
                buffer.limit(bodyLength);
                while (buffer.hasRemaining()) {
                    long rc = read(buffer);
                    if (rc < 0) {
                        return null;
                    }
                }
                byte[] data = null;
                data = new byte[bodyLength];
                buffer.flip();
                System.arraycopy(buffer.array(), buffer.arrayOffset(), data, 0, bodyLength);
                buffer.clear();
                return new UdtPacket(packetHeader, data);
            } catch (Exception e) {
                new StringBuilder("read exp:").append(e.getMessage());
            }
            return null;
        }

        /**
         * The sender id (src) becomes the UdtClient's appId on this session's host and port, and
         * the receiving id (dst) is passed as localAppId.
         */
        private void deliverData(int src, int dst, byte[] data) {
            // Reads the field once into a local, so the check and the call use the same callback.
            DataCallback callback = dataCallback;
            if (callback != null) {
                callback.onData(new UdtClient(src, host, port), data, dst);
            }
        }

        /**
         * Parses one packet per onRead call and reuses a single buffer for every packet.
         */
        private final class ReadCallback implements Reader {
            // 最大消息 + 最大包头
            private ByteBuffer buffer = ByteBuffer.allocate(UdtPacket.MAX_MESSAGE_SIZE + UdtPacket.HEADER_MAX_LEN);

            public ReadCallback() {
            }

            @Override
            public final void onRead() {
                UdtPacket packet = readPacket(buffer);

                // Every packet that parses is delivered, control packets included, because nothing
                // here checks the type.
                if (packet != null) {
                    int srcId = packet.header.srcId;
                    int dstId = packet.header.dstId;
                    byte[] data = packet.payload;
                    deliverData(srcId, dstId, data);
                }
            }
        }
    }

    /**
     * True only when a session exists, points at the same host (by equals) and port as client, and
     * reports connected. The app id plays no part, so one session serves every app on that
     * endpoint.
     */
    private boolean isActiveSession(UdtClient client) {
        if (session != null && client != null && client.host != null
                && client.host.equals(session.host) && client.port == session.port) {
            return session.connected.get();
        }
        return false;
    }

    private void closeConnection() {
        if (session != null) {
            session.close();
        }
    }

    /**
     * Writes the same 10-byte connect body as UdtPacket's newCtrlPacket, with header ids 0 and
     * body length 10, through sendPacket.
     */
    private void sendConnectPacket(int localAppId, int dstAppId) {
        byte[] payload = new byte[10];
        payload[0] = UdtPacket.CTRL_NONE;
        payload[1] = 0;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = UdtPacket.CTRL_LEN; // ctrl len
        payload[5] = UdtPacket.CTRL_FLAG_NONE; // flags
        payload[6] = (byte) ((localAppId >> 8) & 0xff);
        payload[7] = (byte) (localAppId & 0xff);
        payload[8] = (byte) ((dstAppId >> 8) & 0xff);
        payload[9] = (byte) (dstAppId & 0xff);
        UdtPacket.PacketHeader header = new UdtPacket.PacketHeader(UdtPacket.TYPE_CTRL, 0, 0, 10);
        UdtPacket packet = new UdtPacket(header, payload);
        sendPacket(packet.header, packet.payload);
    }

    /**
     * Static form of sendConnectPacket, called from ConnectionSession with its outer instance.
     */
    private static void sendConnectPacketTo(final SocialUdtTcpClient client, final int localAppId, final int dstAppId) {
        byte[] payload = new byte[10];
        payload[0] = UdtPacket.CTRL_NONE;
        payload[1] = 0;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = UdtPacket.CTRL_LEN; // ctrl len
        payload[5] = UdtPacket.CTRL_FLAG_NONE; // flags
        payload[6] = (byte) ((localAppId >> 8) & 0xff);
        payload[7] = (byte) (localAppId & 0xff);
        payload[8] = (byte) ((dstAppId >> 8) & 0xff);
        payload[9] = (byte) (dstAppId & 0xff);
        UdtPacket.PacketHeader header = new UdtPacket.PacketHeader(UdtPacket.TYPE_CTRL, 0, 0, 10);
        UdtPacket packet = new UdtPacket(header, payload);
        client.sendPacket(packet.header, packet.payload);
    }

    /**
     * The session must be set, so connect has to run first. The header is always 16 bytes, and a
     * non-empty body goes out in one gathering write. Returns true once any byte is written, not
     * only when all of them are.
     */
    final boolean sendPacket(UdtPacket.PacketHeader packetHeader, byte[] data) {
        if (packetHeader == null) {
            return false;
        }
        byte[] header = new byte[UdtPacket.HEADER_MIN_LEN];
        header[0] = (byte) (packetHeader.magic & 0xff);
        // Version goes in the high nibble and flags in the low one: version 2 with flags 0 gives
        // 0x20.
        header[1] = (byte) ((packetHeader.version << 4) & 0xf0);
        header[1] = (byte) (header[1] | (packetHeader.flags & 0xf));
        header[2] = (byte) (packetHeader.type & 0xff);
        header[7] = (byte) (packetHeader.headerLength & 0xff);
        // Big-endian body length: 10 becomes 00 00 00 0A.
        header[8] = (byte) (packetHeader.bodyLength >> 24);
        header[9] = (byte) (packetHeader.bodyLength >> 16);
        header[10] = (byte) (packetHeader.bodyLength >> 8);
        header[11] = (byte) packetHeader.bodyLength;
        header[12] = (byte) ((packetHeader.srcId >> 8) & 0xff);// >>8取高8位，然后and 0xff取低8位
        header[13] = (byte) (packetHeader.srcId & 0xff);
        header[14] = (byte) ((packetHeader.dstId >> 8) & 0xff);// >>8取高8位，然后and 0xff取低8位
        header[15] = (byte) (packetHeader.dstId & 0xff);
        // A null or empty body writes the header alone.
        if (data != null && data.length > 0) {
            ByteBuffer bufferHeader = ByteBuffer.wrap(header);
            ByteBuffer body = ByteBuffer.wrap(data);
            // The gathering write returns the bytes written across both buffers, e.g. 16 + 10 = 26
            // for a fully written connect packet.
            long write = session.write(new ByteBuffer[]{
                    bufferHeader, body
            });
            if (write > 0) {
                return true;
            }
        } else {
            ByteBuffer bufferHeader = ByteBuffer.wrap(header);
            if (session.write(bufferHeader) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses the session when it already points at client's host and port and is connected;
     * otherwise closes the old one and opens a new one. Returns false for a null client or a
     * negative connect result, and in that case the new, unconnected session remains in the field.
     */
    public final boolean connect(final int localAppId, final UdtClient client) {
        // The check, the replacement and addConnection all run under the lock, so another thread
        // cannot replace the session in between.
        lock.lock();
        try {
            if (!isActiveSession(client)) {
                new StringBuilder("connect not match cur: ").append(this.session).append(" , des:")
                        .append(client);
                if (client == null) {
                    return false;
                }
                if (session != null) {
                    session.close();
                }
                session = new ConnectionSession(client.host, client.port);
                int rc = session.connect();
                if (rc < 0) {
                    return false;
                }
            }
            // Always true after the branch above; the pair is passed on each call, and
            // addConnection skips it when it is already registered.
            if (session != null) {
                session.addConnection(localAppId, client);
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Validates the arguments before locking, then connects or reuses the session and sends one
     * data packet with dst = client.appId and src = localAppId. A failed connect returns false
     * without writing.
     */
    boolean sendData(int localAppId, UdtClient client, byte[] data) {
        if (data == null || client == null || client.host == null) {
            new StringBuilder("send args invalid,client:").append(client);
            return false;
        }
        // Held across connect and the write; because ReentrantLock is reentrant, connect can take
        // the same lock again on this thread.
        lock.lock();
        try {
            if (connect(localAppId, client)) {
                // data is non-null after the first check, so bodyLength is data.length; a
                // zero-length array sends just a header with body length 0.
                UdtPacket.PacketHeader header = new UdtPacket.PacketHeader(UdtPacket.TYPE_DATA, client.appId, localAppId, data != null ? data.length : 0);
                return sendPacket(header, data);
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Fires onConnected with no arguments, so the listener cannot tell which pair was added.
     */
    private static void notifyConnectionCreated(SocialUdtTcpClient client, int localAppId, UdtClient dst) {
        new StringBuilder(" on conn create from localApp(").append(localAppId)
                .append(") => remoteApp(").append(dst.appId).append(")");
        final ConnectionCallback callback = client.connectionCallback;
        if (callback != null) {
            callback.onConnected();
        }
    }

    /**
     * Instance form of the static notifyConnectionCreated above, reading this object's callback.
     */
    private void notifyConnectionCreated(int localAppId, UdtClient dst) {
        new StringBuilder(" on conn create from localApp(").append(localAppId)
                .append(") => remoteApp(").append(dst.appId).append(")");
        final ConnectionCallback callback = connectionCallback;
        if (callback != null) {
            callback.onConnected();
        }
    }

}
