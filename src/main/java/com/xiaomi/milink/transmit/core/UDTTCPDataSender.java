/*
 * Sends data packets over one TCP socket from its own looper thread. run prepares the looper and
 * handler, marks the sender running and queues the optional init message. sendData only posts a
 * job; each job writes the payload as a series of packets until makeDataPacket returns false,
 * cancle is called, or a write fails. After each job the connection manager gets sendDone, and a
 * failed sender removes or closes itself. Closing stops writes at once and posts a quit to the
 * looper behind any queued jobs.
 */
package com.xiaomi.milink.transmit.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDTTCPDataSender
    implements Runnable
{
    private static final String TAG = UDTTCPDataSender.class.getName();
    private UDTConnectionManager mConnectionManager;
    private UDTControlData mInitData;
    /**
     * Set by cancle to stop the current job before its next packet; each job clears it when it
     * starts.
     */
    private volatile AtomicBoolean mIsCurrentSendingCompleted = new AtomicBoolean(false);
    private volatile AtomicBoolean mIsUDTTCPDataSenderRunning = new AtomicBoolean(false);
    private volatile AtomicBoolean mIsUDTTCPDataSenderStopped = new AtomicBoolean(false);
    private SocketChannel mSocketChannel;
    private Handler mSendThreadHandler;

    public UDTTCPDataSender(SocketChannel socketChannel)
    {
        this.mSocketChannel = socketChannel;
    }

    public UDTTCPDataSender(SocketChannel socketChannel, int srcID, int dstID)
    {
        this.mSocketChannel = socketChannel;
        this.mInitData = new UDTControlData();
        this.mInitData.makeInitData(srcID, dstID, false);
    }

    public void cancle()
    {
        this.mIsCurrentSendingCompleted.set(true);
    }

    public synchronized void closeTCPDataSender()
    {
        if (this.mIsUDTTCPDataSenderStopped.compareAndSet(false, true))
        {
            this.mIsUDTTCPDataSenderRunning.set(false);
            this.mIsCurrentSendingCompleted.set(false);
            try {
                this.mSocketChannel.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
            }
            this.mSocketChannel = null;
            // If run never started, the handler is null and this post throws, which is logged
            // below.
            try {
                this.mSendThreadHandler.post(new Runnable() {
                    public void run() {
                        // Runs on the sender thread after all earlier queued jobs, which see the
                        // running flag false and write nothing.
                        mConnectionManager = null;
                        mSendThreadHandler.getLooper().quit();
                        mSendThreadHandler = null;
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
            }
        }
    }

    public void run()
    {
        // Must run on a dedicated thread, because Looper.loop blocks until close posts a quit.
        Looper.prepare();
        this.mSendThreadHandler = new Handler(Looper.myLooper());
        this.mIsUDTTCPDataSenderRunning.set(true);
        if (this.mInitData != null)
        {
            sendData(0, 0, this.mInitData.getData());
            this.mInitData = null;
        }
        Looper.loop();
    }

    public synchronized int sendData(final int srcID, final int dstID, final byte[] data)
    {
        int ret = -1;
        final UDTPacket tmpUDTPacket = new UDTPacket(true);
        // Returns 0 when the job is queued, not when it is written. Returns -1 before run has
        // started, after close, or for null data or data over 1048576 bytes.
        if ((this.mIsUDTTCPDataSenderRunning.get()) && (data != null) && (data.length <= 1048576)) {
            ret = 0;
            tmpUDTPacket.loadData(srcID, dstID, data);
            this.mSendThreadHandler.post(new Runnable() {
                public void run() {
                    mIsCurrentSendingCompleted.set(false);
                    while ((mIsUDTTCPDataSenderRunning.get()) && (!mIsCurrentSendingCompleted.get()) && (tmpUDTPacket.makeDataPacket()))
                        try
                        {
                            mSocketChannel.write(ByteBuffer.wrap(tmpUDTPacket.getHead()));
                            mSocketChannel.write(ByteBuffer.wrap(tmpUDTPacket.getData(), tmpUDTPacket.getPacketDataOffset(), tmpUDTPacket.getPacketDataLength()));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            mIsUDTTCPDataSenderRunning.set(false);
                        }
                    // Reported for every finished job, whether it completed, was cancelled or
                    // failed.
                    if (mConnectionManager != null)
                        mConnectionManager.sendDone();
                    if ((!mIsUDTTCPDataSenderRunning.get()) && (!mIsUDTTCPDataSenderStopped.get()))
                        if (mConnectionManager == null)
                            closeTCPDataSender();
                        else
                            mConnectionManager.removeDataSender(UDTTCPDataSender.this);
                }
            });
        }
        return ret;
    }

    public void setConnectionManager(UDTConnectionManager connectionManager)
    {
        this.mConnectionManager = connectionManager;
    }
}
