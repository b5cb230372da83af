/*
 * Decodes incoming TCP packets for one accepted connection and routes them to the transmit
 * manager. A receiver feeds each packet first as head bytes, then as payload bytes. The head
 * decides whether the payload is a transmit-control message (destination channel 0) or channel
 * data. A control message whose parse result is 0 fixes the connection type and registers the
 * connection with a new control or data sender on the same channel. Later data packets are
 * forwarded to the control or the data callbacks depending on that type.
 */
package com.xiaomi.milink.transmit.core;

import com.xiaomi.milink.udt.common.UDTCommon;

import java.net.InetAddress;
import java.nio.channels.SocketChannel;

public class UDTTCPDataHandler
{
    public static final String TAG = "UDTTCPDataHandler";
    private boolean isControlConnection;
    private UDTTCPDataRecver mTCPDataRecver;
    private UDTPacket mTCPPacket;
    private SocketChannel mSocketChannel;
    private UDTControlData mControlData;
    private UDTTransmitManager mTransmitManager;
    private int mSrcIP;
    private int mSrcPort;

    public UDTTCPDataHandler(UDTTransmitManager transmitManager, SocketChannel socketChannel, UDTTCPDataRecver recver)
    {
        this.mTransmitManager = transmitManager;
        this.mSocketChannel = socketChannel;
        this.mTCPDataRecver = recver;
        this.mTCPPacket = new UDTPacket(true);
        this.mControlData = new UDTControlData();
        InetAddress ip = this.mSocketChannel.socket().getInetAddress();
        // The source IP stays 0 when the socket has no connected peer address.
        this.mSrcIP = 0;
        if (ip != null)
            this.mSrcIP = UDTCommon.inetAddress2Int(ip);
        this.mSrcPort = this.mSocketChannel.socket().getPort();
    }

    private boolean handleTransmitCtrl(byte[] data)
    {
        switch (this.mControlData.parseTransmitControl(data))
        {
        default:
            return true;
        case 0:
            // Link type 0 marks a control connection; any other value sends later packets to the
            // data callbacks.
            this.isControlConnection = (this.mControlData.getLinkType() == 0);
            registConnection(this.mControlData.getSrcAppID(), this.mControlData.getDstAppID());
        }
        // Always returns true, so a control message never stops the receive loop, even when the
        // parse result is not 0.
        return true;
    }

    private boolean handleTransmitData(byte[] data)
    {
        this.mTCPPacket.handlePacketData(data);
        boolean ret = true;
        // Any packet type other than 0 or 1 returns false, which ends the receiver's loop. On a
        // data connection, type 0 also reports onRecvDone before handing over the data.
        switch (this.mTCPPacket.getPacketType())
        {
        default:
            ret = false;
            break;
        case 0:
            if (this.isControlConnection) {
                this.mTransmitManager.onRecvCtrlByTCP(this.mSrcIP, this.mSrcPort, this.mTCPPacket.getSrcChannel(), this.mTCPPacket.getDstChannel(), this.mTCPPacket.getData(), this.mTCPPacket.getTotalsDataLength());
            } else {
                this.mTransmitManager.onRecvDone(this.mSrcIP, this.mSrcPort, this.mTCPPacket.getSrcChannel(), this.mTCPPacket.getDstChannel());
                this.mTransmitManager.onRecvDataByTCP(this.mSrcIP, this.mSrcPort, this.mTCPPacket.getSrcChannel(), this.mTCPPacket.getDstChannel(), this.mTCPPacket.getData(), this.mTCPPacket.getTotalsDataLength());
            }
            break;
        case 1:
            if (this.isControlConnection) {
                this.mTransmitManager.onRecvCtrlByTCP(this.mSrcIP, this.mSrcPort, this.mTCPPacket.getSrcChannel(), this.mTCPPacket.getDstChannel(), this.mTCPPacket.getData(), this.mTCPPacket.getTotalsDataLength());
            } else {
                this.mTransmitManager.onRecvDataByTCP(this.mSrcIP, this.mSrcPort, this.mTCPPacket.getSrcChannel(), this.mTCPPacket.getDstChannel(), this.mTCPPacket.getData(), this.mTCPPacket.getTotalsDataLength());
            }
        }
        return ret;
    }

    public int getRemainDataLength()
    {
        return this.mTCPPacket.getRemainDataLength();
    }

    public boolean handlePacketData(byte[] data)
    {
        // Uses the destination channel taken from the head just handled, so handlePacketHead must
        // be called first.
        if (this.mTCPPacket.getDstChannel() == 0)
            return handleTransmitCtrl(data);
        return handleTransmitData(data);
    }

    public boolean handlePacketHead(byte[] data)
    {
        return this.mTCPPacket.handlePacketHead(data);
    }

    public void registConnection(int srcID, int dstID)
    {
        if (this.isControlConnection)
        {
            // The control sender writes on this same socket, sharing it with the receiver that
            // reads from it.
            UDTTCPCtrlSender ctrlSender = new UDTTCPCtrlSender(this.mSocketChannel);
            this.mTransmitManager.registConnection(dstID, this.mSrcIP, this.mSrcPort, srcID, ctrlSender, this.mTCPDataRecver);
        }
        else
        {
            UDTTCPDataSender dataSender = new UDTTCPDataSender(this.mSocketChannel);
            // The data sender's looper thread is started before registration; its sendData returns
            // -1 until that thread has marked it running.
            new Thread(dataSender).start();
            this.mTransmitManager.registConnection(dstID, this.mSrcIP, this.mSrcPort, srcID, dataSender, this.mTCPDataRecver);
        }
    }

    public void setConnectionType(boolean isControl)
    {
        this.isControlConnection = isControl;
    }
}
