/*
 * Writes control messages to a peer over one TCP channel, on the calling thread. Each sendData
 * call wraps the payload in a UDTPacket, then writes the packet head followed by its payload
 * slice. A write failure marks the sender not running. The sender then hands itself to the
 * connection manager for removal, or closes itself directly when no manager is set. Closing
 * happens only once and drops the channel and the manager.
 */
package com.xiaomi.milink.transmit.core;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDTTCPCtrlSender
{
    private static final String TAG = UDTTCPCtrlSender.class.getName();
    private UDTConnectionManager mConnectionManager;
    private volatile AtomicBoolean mIsUDTTCPCtrlSenderRunning;
    private volatile AtomicBoolean mIsUDTTCPCtrlSenderStopped;
    private SocketChannel mSocketChannel;

    public UDTTCPCtrlSender(SocketChannel socketChannel)
    {
        this.mIsUDTTCPCtrlSenderRunning = new AtomicBoolean(false);
        this.mIsUDTTCPCtrlSenderStopped = new AtomicBoolean(false);
        this.mSocketChannel = socketChannel;
        // The sender is running from construction, so sendData can be called at once; there is no
        // separate start step.
        this.mIsUDTTCPCtrlSenderRunning.set(true);
    }

    public UDTTCPCtrlSender(SocketChannel socketChannel, int srcID, int dstID)
    {
        this.mIsUDTTCPCtrlSenderRunning = new AtomicBoolean(false);
        this.mIsUDTTCPCtrlSenderStopped = new AtomicBoolean(false);
        this.mSocketChannel = socketChannel;
        this.mIsUDTTCPCtrlSenderRunning.set(true);
        UDTControlData ctrlData = new UDTControlData();
        ctrlData.makeInitData(srcID, dstID, true);
        // The init handshake goes out on channel 0 to 0 before the constructor returns, so the
        // channel must already be connected.
        sendData(0, 0, ctrlData.getData());
    }

    public synchronized void closeTCPCtrlSender()
    {
        // compareAndSet makes the close body run only once, even when it is reached both from a
        // failed send and from the manager.
        if (this.mIsUDTTCPCtrlSenderStopped.compareAndSet(false, true))
        {
            this.mIsUDTTCPCtrlSenderRunning.set(false);
            try {
                this.mSocketChannel.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
            }
            this.mSocketChannel = null;
            this.mConnectionManager = null;
        }
    }

    public synchronized int sendData(int srcID, int dstID, byte[] data)
    {
        // Returns 0 once head and payload are written. Returns -1 when the sender is stopped, data
        // is null or over 102400 bytes, the packet cannot be built, or a write fails.
        int ret = 0;
        UDTPacket tmpUDTPacket = new UDTPacket(true);
        if ((this.mIsUDTTCPCtrlSenderRunning.get()) && (data != null) && (data.length <= 102400))
        {
            tmpUDTPacket.loadData(srcID, dstID, data);
            // makeDataPacket is called once here, so only the first packet it builds is written.
            if (tmpUDTPacket.makeDataPacket())
            {
                try
                {
                    this.mSocketChannel.write(ByteBuffer.wrap(tmpUDTPacket.getHead()));
                    this.mSocketChannel.write(ByteBuffer.wrap(tmpUDTPacket.getData(), tmpUDTPacket.getPacketDataOffset(), tmpUDTPacket.getPacketDataLength()));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ret = -1;
                    this.mIsUDTTCPCtrlSenderRunning.set(false);
                }
                if ((!this.mIsUDTTCPCtrlSenderRunning.get()) && (!this.mIsUDTTCPCtrlSenderStopped.get()))
                    if (this.mConnectionManager == null)
                        closeTCPCtrlSender();
                    else
                        this.mConnectionManager.removeCtrlSender(this);
            }
            else
                ret = -1;
        }
        else
            ret = -1;
        return ret;
    }

    public void setConnectionManager(UDTConnectionManager connectionManager)
    {
        this.mConnectionManager = connectionManager;
    }
}
