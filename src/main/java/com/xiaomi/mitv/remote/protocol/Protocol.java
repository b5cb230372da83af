package com.xiaomi.mitv.remote.protocol;

import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every payload is framed by an 8-byte header: bytes 0-1 hold the client id, big-endian. Bytes 2-3
 * are zero. Bytes 4-7 hold the payload length, big-endian.
 */
public abstract class Protocol {
    private static final String TAG = "Protocol";

    private InputStream input;
    private OutputStream output;
    private byte[] buffer;
    private PacketSupplier handler;

    public static final int HEADER_SIZE = 8;
    private static final int MAX_PACKET_LEN = 64 * 1024;

    public Protocol() {

    }




    public final void setStreams(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
        this.handler = getHandler();
        // One buffer holds one whole packet. Each receive() fills it again from offset 0.
        this.buffer = new byte[MAX_PACKET_LEN];
    }


    /**
     * Does nothing if no output stream is set. Writes the header, then the first length bytes of
     * data.
     */
    protected final void send(byte[] data, int length) throws IOException {
        if (output != null) {
            output.write(buildHeader(length, ProtocolConstants.CLIENT_ID));
            output.write(data,0,length);
        }
    }

    protected final Object sendAndReceive(byte[] data, int length) throws IOException {
        this.send(data, length);
        return this.receive();
    }

    /**
     * Reads until one full packet is buffered, meaning the header plus the declared length.
     * Returns null on end of stream, a bad length, a client id mismatch, or no handler. Bytes past
     * the packet are dropped.
     */
    public final Object receive() throws IOException {
        Object object = null;
        if (input != null) {
            int receivedLen = 0;
            int dataLen = 0;
            int count = 0;
            do {
                count = input.read(buffer, receivedLen, buffer.length - receivedLen);
                new StringBuilder().append("read ").append(count).append(" bytes");
                if (count < 0) {
                    Log.e(TAG, "end of stream reached");
                    break;
                }
                if (receivedLen < HEADER_SIZE && receivedLen + count >= HEADER_SIZE) {
                    // The length is read once the reads have brought in the 8 header bytes.
                    dataLen = readDataLength(buffer);
                }
                receivedLen += count;
                // The payload must fit after the header in the 64 KiB buffer, so it can be at most
                // 65536 - 8 = 65528 bytes. A negative length fails here too.
                if (dataLen < 0 || dataLen > MAX_PACKET_LEN || dataLen > buffer.length - HEADER_SIZE) {
                    Log.e(TAG, "wrong data len. ignore all data");
                    break;
                }
                new StringBuilder().append("first packet dataLen=").append(dataLen).append(", receivedLen=").append(receivedLen);
                // Example: dataLen 100 needs receivedLen >= 108.
                if (receivedLen >= dataLen + HEADER_SIZE) {
                    int clientId = readClientId(buffer);
                    if (clientId == ProtocolConstants.CLIENT_ID) {
                        byte[] data = new byte[dataLen];
                        System.arraycopy(buffer, HEADER_SIZE, data,0,dataLen);
                        if(handler != null){
                            object = handler.get(data);
                        }
                    } else{
                        Log.e(TAG, "client id mismatch");
                    }
                    break;
                } else {
                    Log.e(TAG, "wait for more data");
                }
            }while(true);
        }

        return object;
    }

    public static interface IdProvider {
        int getId();
    }

    public static final class ProtocolRegistry {
        private SparseArray<Protocol> protocols;

        public ProtocolRegistry() {
            protocols = new SparseArray<Protocol>();
        }

        private Protocol getProtocol(int type) {
            return this.protocols.get(type);
        }

        private void register(Protocol protocol) {
            // Always stored under key 1, so a later register replaces the earlier entry.
            this.protocols.put(1, protocol);
        }
    }

    public static interface PacketSupplier {
        Object get(byte[] data);
    }


    private static IdProvider getClient(){
        return null;
    }

    private static PacketSupplier getHandler() {
        return null;
    }

    private static byte[] wrapPacketHeader(byte[] data,int type){
        return buildHeader(data.length,type);
    }

    private static byte[] buildHeader(int dataLen,int type){
        byte[] header = new byte[HEADER_SIZE];
        //type: 0-1
        header[0] = (byte)((type >> 8) & 0xff);
        header[1] = (byte)(type & 0xff);
        //2-3: always 0
        header[2] = (byte)(0 >> 8);
        header[3] = (byte)0;
        //len: 4-7
        header[4] = (byte)(dataLen >> 24);
        header[5] = (byte)(dataLen >> 16);
        header[6] = (byte)(dataLen >> 8);
        header[7] = (byte)dataLen;
        return header;
    }

    private static int readPacketType(byte[] buffer) {
        int type = 0;
        type = ((buffer[0] & 0xff) << 8)
               | (0 & 0xff);
        type |= ((buffer[1] & 0xff) << 0) | (type & 0xffffff00);
        return type;
    }

    /**
     * Bytes 0-1 as an unsigned big-endian value, 0 to 65535.
     */
    private static int readClientId(byte[] buffer) {
        int clientId = ((buffer[0] & 0xff) << 8)
                | (0 & 0xff);
        clientId |= ((buffer[1] & 0xff) << 0) | (clientId & 0xffffff00);
        return clientId;
    }

    /**
     * Inverse of bytes 4-7 in buildHeader. A top byte of 0x80 or more gives a negative length,
     * which receive() rejects.
     */
    private static int readDataLength(byte[] buffer) {
        int dataLen = ((buffer[4] & 0xff) <<24)
                | (0 & 0xff);
        dataLen |= ((buffer[5] & 0xff) << 16) | (dataLen & 0xffffff00);
        dataLen |= ((buffer[6] & 0xff) << 8) | (dataLen & 0xffffff00);
        dataLen |= ((buffer[7] & 0xff) << 0) | (dataLen & 0xffffff00);
        return dataLen;
    }

    private static int readPayloadLength(byte[] buffer) {
        int dataLen = ((buffer[4] & 0xff) <<24)
                | (0 & 0xff);
        dataLen |= ((buffer[5] & 0xff) << 16) | (dataLen & 0xffffff00);
        dataLen |= ((buffer[6] & 0xff) << 8) | (dataLen & 0xffffff00);
        dataLen |= ((buffer[7] & 0xff) << 0) | (dataLen & 0xffffff00);
        return dataLen;
    }

    public abstract int getType();
}
