/*
 * Runs a blocking read loop over one TCP socket, splitting the stream into packets and passing
 * each head and payload to a UDTTCPDataHandler. Each packet is read in three steps: a fixed
 * 16-byte prefix, then the rest of the head, whose length comes from byte 7, then the payload
 * length the handler reports after parsing the head. The loop ends on end of stream, a handler
 * rejection, an exception or a close. The receiver then removes itself through the connection
 * manager, or closes itself when none is set.
 */
package com.xiaomi.milink.transmit.core;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDTTCPDataRecver
    implements Runnable
{
    private static final String TAG = UDTTCPDataRecver.class.getName();
    private UDTConnectionManager mConnectionManager = null;
    private volatile AtomicBoolean mIsUDTTCPDataRecverRunning = new AtomicBoolean(false);
    private volatile AtomicBoolean mIsUDTTCPDataRecverStopped = new AtomicBoolean(false);
    private UDTTCPDataHandler mDataHandler;
    private ByteBuffer mDataRecvBuffer;
    private SocketChannel mSocketChannel;

    public UDTTCPDataRecver(SocketChannel socketChannel, UDTTransmitManager transmitManager)
    {
        this.mSocketChannel = socketChannel;
        this.mDataHandler = new UDTTCPDataHandler(transmitManager, this.mSocketChannel, this);
        // One buffer is reused for every head and payload; a head length masked with 0x1F is at
        // most 31 bytes, so every head fits.
        this.mDataRecvBuffer = ByteBuffer.allocate(102432);
    }

    public UDTTCPDataRecver(SocketChannel socketChannel, UDTTransmitManager transmitManager, boolean isControl)
    {
        this.mSocketChannel = socketChannel;
        this.mDataHandler = new UDTTCPDataHandler(transmitManager, this.mSocketChannel, this);
        this.mDataHandler.setConnectionType(isControl);
        this.mDataRecvBuffer = ByteBuffer.allocate(102432);
    }

    public synchronized void closeTCPDataRecver()
    {
        // The close body runs only once; closing the channel also wakes a read blocked in run,
        // which then leaves through the exception path.
        if (this.mIsUDTTCPDataRecverStopped.compareAndSet(false, true))
        {
            this.mIsUDTTCPDataRecverRunning.set(false);
            try {
                this.mSocketChannel.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
            }
            this.mDataHandler = null;
            this.mSocketChannel = null;
            this.mDataRecvBuffer = null;
            this.mConnectionManager = null;
        }
    }

    public void run()
    {
        // A receiver with no channel never enters the loop.
        this.mIsUDTTCPDataRecverRunning.set(this.mSocketChannel != null);
        try
        {
            while (this.mIsUDTTCPDataRecverRunning.get())
            {
                this.mDataRecvBuffer.clear();
                this.mDataRecvBuffer.limit(16);
                if (!readToLimit())
                    break;
                // the low five bits of byte 7 hold the header length
                int packetHeadLength = this.mDataRecvBuffer.array()[(7 + this.mDataRecvBuffer.arrayOffset())] & 0x1F;
                // Position stays at 16, so only the remaining head bytes are read: a 24-byte head
                // sets the limit to 24 and reads 8 more.
                this.mDataRecvBuffer.limit(packetHeadLength);
                if (!readToLimit())
                    break;
                this.mDataRecvBuffer.flip();
                byte[] packetHeadData = new byte[packetHeadLength];
                System.arraycopy(this.mDataRecvBuffer.array(), this.mDataRecvBuffer.arrayOffset(), packetHeadData, 0, packetHeadLength);
                if ((!this.mIsUDTTCPDataRecverRunning.get()) || (!this.mDataHandler.handlePacketHead(packetHeadData)))
                    break;
                this.mDataRecvBuffer.clear();
                // The handler reports how many payload bytes follow, taken from the head it just
                // parsed.
                int packetDataLength = this.mDataHandler.getRemainDataLength();
                this.mDataRecvBuffer.limit(packetDataLength);
                if (!readToLimit())
                    break;
                this.mDataRecvBuffer.flip();
                byte[] packetData = new byte[packetDataLength];
                System.arraycopy(this.mDataRecvBuffer.array(), this.mDataRecvBuffer.arrayOffset(), packetData, 0, packetDataLength);
                if ((!this.mIsUDTTCPDataRecverRunning.get()) || (!this.mDataHandler.handlePacketData(packetData)))
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((!this.mIsUDTTCPDataRecverStopped.get()) && (!this.mIsUDTTCPDataRecverStopped.get()))
            if (this.mConnectionManager == null)
                closeTCPDataRecver();
            else
                this.mConnectionManager.removeDataRecver(this);
    }

    private boolean readToLimit() throws IOException
    {
        // In blocking mode read returns 0 only once the limit is reached, which ends the loop; -1
        // means the peer closed the stream and yields false.
        int readLength = 0;
        while ((this.mIsUDTTCPDataRecverRunning.get()) && ((readLength = this.mSocketChannel.read(this.mDataRecvBuffer)) > 0));
        return readLength >= 0;
    }

    public void setConnectionManager(UDTConnectionManager connectionManager)
    {
        this.mConnectionManager = connectionManager;
    }
}
