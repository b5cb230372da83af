/*
 * Owns the TCP links between one local app and one remote app at a given IP and port: a control
 * channel (a ctrl sender plus a receiver) and a data channel (a data sender plus a receiver).
 * Channels are either opened here by createConnection, which connects a blocking SocketChannel and
 * starts worker threads, or handed in ready-made through registCtrlChannel and registDataChannel,
 * which first close any previous pair. Senders and receivers hold a back-reference to this manager
 * and can call removeCtrlSender, removeDataSender or removeDataRecver, which tears down both
 * halves of that channel. Each creation and removal is reported to the UDTTransmitManager.
 */
package com.xiaomi.milink.transmit.core;

import android.util.Log;

import com.xiaomi.milink.udt.common.UDTCommon;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

public class UDTConnectionManager {
    private static final String TAG = UDTConnectionManager.class.getName();

    /**
     * These fields are volatile, so send calls and worker threads see a channel swap or teardown
     * without holding a lock.
     */
    private volatile UDTTCPCtrlSender mCtrlSender = null;
    private volatile UDTTCPDataRecver mCtrlRecver = null;

    private volatile UDTTCPDataSender mDataSender = null;
    private volatile UDTTCPDataRecver mDataRecver = null;

    private final int mSrcAppID;
    private final int mDstIP;
    private final int mDstPort;
    private final int mDstAppID;

    private UDTTransmitManager mTransmitManager = null;


    /**
     * Separate one-byte arrays serve only as monitors, so control and data registration do not
     * block each other.
     */
    private byte[] mCtrlChannelLock = new byte[1];
    private byte[] mDataChannelLock = new byte[1];

    public UDTConnectionManager(int srcAppID, int dstIP, int dstPort, int dstAppID, UDTTransmitManager transmitManager) {
        mSrcAppID = srcAppID;
        mDstIP = dstIP;
        mDstPort = dstPort;
        mDstAppID = dstAppID;

        mTransmitManager = transmitManager;
    }

    /**
     * Returns the connected channel, or null if opening or connecting throws; on failure the
     * channel is closed so the socket is released. The connect call blocks for up to 20000 ms.
     */
    private SocketChannel createConnectionWithServer(InetAddress serverAddr, int port) {
        SocketChannel tcpConnector = null;
        do {
            SocketChannel socketChannel = null;

            try {
                socketChannel = SocketChannel.open();
                socketChannel.configureBlocking(true);
                SocketAddress remoteAddr = new InetSocketAddress(serverAddr, port);
                socketChannel.socket().connect(remoteAddr, 20000);
                if (socketChannel.finishConnect()) {
                    tcpConnector = socketChannel;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
                if (socketChannel != null) {
                    try {
                        socketChannel.close();
                    } catch (Exception closeException) {
                        Log.e(TAG, "Exception: " + closeException.toString());
                    }
                }
                break;
            }
        } while (false);

        return tcpConnector;
    }

    public int cancelTCPDataSend() {
        int ret = -1;
        if (mDataSender != null) {
            mDataSender.cancle();
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns 0 when the channel is up and -1 when the connect fails. The sender and receiver of
     * the chosen channel share one socket, and mDstIP is turned from its int form into an address
     * by UDTCommon.
     */
    public int createConnection(boolean isCtrl) {
        int ret = -1;
        do {
            InetAddress dstAddress = UDTCommon.int2InetAddress(mDstIP);
            SocketChannel socketChannel = createConnectionWithServer(dstAddress, mDstPort);
            if (socketChannel == null || !socketChannel.isConnected()) {
                StringBuilder builder = new StringBuilder();
                if (isCtrl) {
                    builder.append("Create ctrl connection with ").append(dstAddress.getHostName()).append(" failed!");
                } else {
                    builder.append("Create data connection with ").append(dstAddress.getHostName()).append(" failed!");

                }
                break;
            } else {
                StringBuilder builder = new StringBuilder();
                if (isCtrl) {
                    builder.append("Create ctrl connection with ").append(dstAddress.getHostName()).append(" success");
                } else {
                    builder.append("Create data connection with ").append(dstAddress.getHostName()).append(" success");
                }
            }

            // For control, only the receiver gets its own thread; sendCtrl calls the ctrl sender
            // directly.
            if (isCtrl) {
                mCtrlSender = new UDTTCPCtrlSender(socketChannel, mSrcAppID, mDstAppID);
                mCtrlRecver = new UDTTCPDataRecver(socketChannel, mTransmitManager, isCtrl);
                new Thread(mCtrlRecver).start();

                // The back-references let each worker report its own end through removeCtrlSender
                // or removeDataRecver.
                mCtrlSender.setConnectionManager(this);
                mCtrlRecver.setConnectionManager(this);

                mTransmitManager.onConnectionCreated(mSrcAppID, mDstIP, mDstPort, mDstAppID, isCtrl);
            } else {
                // Unlike the ctrl sender, the data sender runs on its own thread.
                mDataSender = new UDTTCPDataSender(socketChannel, mSrcAppID, mDstAppID);
                new Thread(mDataSender).start();
                mDataRecver = new UDTTCPDataRecver(socketChannel, mTransmitManager, isCtrl);
                new Thread(mDataRecver).start();

                mDataSender.setConnectionManager(this);
                mDataRecver.setConnectionManager(this);

                mTransmitManager.onConnectionCreated(mSrcAppID, mDstIP, mDstPort, mDstAppID, isCtrl);
            }

            ret = 0;
        } while (false);

        return ret;
    }

    public UDTTCPDataRecver getCtrlRecver() {
        return mCtrlRecver;
    }

    public UDTTCPCtrlSender getCtrlSender() {
        return mCtrlSender;
    }

    public UDTTCPDataRecver getDataRecver() {
        return mDataRecver;
    }

    public UDTTCPDataSender getDataSender() {
        return mDataSender;
    }

    /**
     * Replaces any existing control pair with the given one: the old sender and receiver are
     * closed before the swap, and a created control connection is reported under the lock.
     */
    public void registCtrlChannel(UDTTCPCtrlSender sender, UDTTCPDataRecver recver) {
        synchronized (mCtrlChannelLock) {
            if (mCtrlSender == null) {
                mCtrlSender = sender;
                mCtrlSender.setConnectionManager(this);
            } else {
                mCtrlSender.closeTCPCtrlSender();
                mCtrlSender = sender;
                mCtrlSender.setConnectionManager(this);
            }

            if (mCtrlRecver == null) {
                mCtrlRecver = recver;
                mCtrlRecver.setConnectionManager(this);
            } else {
                mCtrlRecver.closeTCPDataRecver();
                mCtrlRecver = recver;
                mCtrlRecver.setConnectionManager(this);
            }

            mTransmitManager.onConnectionCreated(mSrcAppID, mDstIP, mDstPort, mDstAppID, true);
        }

    }

    /**
     * Does the same as registCtrlChannel for the data pair, reported with isCtrl false.
     */
    public void registDataChannel(UDTTCPDataSender sender, UDTTCPDataRecver recver) {
        synchronized (mDataChannelLock) {
            if (mDataSender == null) {
                mDataSender = sender;
                mDataSender.setConnectionManager(this);
            } else {
                mDataSender.closeTCPDataSender();
                mDataSender = sender;
                mDataSender.setConnectionManager(this);
            }

            if (mDataRecver == null) {
                mDataRecver = recver;
                mDataRecver.setConnectionManager(this);
            } else {
                mDataRecver.closeTCPDataRecver();
                mDataRecver = recver;
                mDataRecver.setConnectionManager(this);
            }

            mTransmitManager.onConnectionCreated(mSrcAppID, mDstIP, mDstPort, mDstAppID, false);
        }
    }


    /**
     * Each field is copied to a local and nulled before it is closed, so a later removeCtrlSender,
     * removeDataSender or removeDataRecver call for that object no longer matches it.
     * onConnectionRemoved is reported even when nothing was open, and the result is always 0.
     */
    public int removeConnection(boolean isCtrl) {
        if (isCtrl) {
            UDTTCPCtrlSender sender = mCtrlSender;
            mCtrlSender = null;
            if (sender != null) {
                sender.closeTCPCtrlSender();
            }
            UDTTCPDataRecver recver = mCtrlRecver;
            mCtrlRecver = null;
            if (recver != null) {
                recver.closeTCPDataRecver();
            }
            mTransmitManager.onConnectionRemoved(mSrcAppID, mDstIP, mDstPort, mDstAppID, isCtrl);
        } else {
            UDTTCPDataSender sender = mDataSender;
            mDataSender = null;
            if (sender != null) {
                sender.closeTCPDataSender();
            }

            UDTTCPDataRecver recver = mDataRecver;
            mDataRecver = null;
            if (recver != null) {
                recver.closeTCPDataRecver();
            }
            mTransmitManager.onConnectionRemoved(mSrcAppID, mDstIP, mDstPort, mDstAppID, isCtrl);
        }
        return 0;
    }

    /**
     * Acts only when the given sender is the current one. A stale sender that ends after being
     * replaced through registCtrlChannel therefore leaves the new pair alone, and closing one half
     * also closes the matching receiver.
     */
    public void removeCtrlSender(UDTTCPCtrlSender sender) {
        UDTTCPCtrlSender preSender = mCtrlSender;
        if (sender == preSender && sender != null) {
            mCtrlSender = null;
            sender.closeTCPCtrlSender();

            UDTTCPDataRecver recver = mCtrlRecver;
            mCtrlRecver = null;

            if (recver != null) {
                recver.closeTCPDataRecver();
            }

            mTransmitManager.onConnectionRemoved(mSrcAppID, mDstIP, mDstPort, mDstAppID, true);
        }

    }

    /**
     * Checks the receiver against both the control and data slots, because one receiver class
     * serves both. The matching channel is torn down together with its sender.
     */
    public void removeDataRecver(UDTTCPDataRecver recver) {
        UDTTCPDataRecver preRecver = mCtrlRecver;

        if (recver == preRecver) {
            mCtrlRecver = null;
            if (preRecver != null) {
                preRecver.closeTCPDataRecver();
            }

            UDTTCPCtrlSender sender = mCtrlSender;
            mCtrlSender = null;
            if (sender != null) {
                sender.closeTCPCtrlSender();
            }

            mTransmitManager.onConnectionRemoved(mSrcAppID, mDstIP, mDstPort, mDstAppID, true);
        }

        preRecver = mDataRecver;

        if (recver == preRecver) {
            mDataRecver = null;
            if (preRecver != null) {
                preRecver.closeTCPDataRecver();
            }

            UDTTCPDataSender sender = mDataSender;
            mDataSender = null;
            if (sender != null) {
                sender.closeTCPDataSender();
            }
            mTransmitManager.onConnectionRemoved(mSrcAppID, mDstIP, mDstPort, mDstAppID, false);
        }
    }

    /**
     * Follows the same rule as removeCtrlSender, for the data channel.
     */
    public void removeDataSender(UDTTCPDataSender sender) {
        UDTTCPDataSender preSender = mDataSender;
        if (sender == preSender && sender != null) {
            mDataSender = null;

            sender.closeTCPDataSender();

            UDTTCPDataRecver recver = mDataRecver;
            mDataRecver = null;

            if (recver != null) {
                recver.closeTCPDataRecver();
            }

            mTransmitManager.onConnectionRemoved(mSrcAppID, mDstIP, mDstPort, mDstAppID, false);
        }
    }

    /**
     * Returns -1 when there is no control sender, otherwise the sender's own result.
     */
    public int sendCtrl(int srcChannel, int dstChannel, byte[] data) {
        int ret = -1;
        if (mCtrlSender != null) {
            ret = mCtrlSender.sendData(srcChannel, dstChannel, data);
        }
        return ret;
    }

    public int sendData(int srcChannel, int dstChannel, byte[] data) {
        int ret = -1;
        if (mDataSender != null) {
            ret = mDataSender.sendData(srcChannel, dstChannel, data);
        }
        return ret;
    }

    /**
     * Reports that a send finished for this app pair; returns -1 only when no transmit manager was
     * supplied.
     */
    public int sendDone() {
        int ret = -1;
        if (mTransmitManager != null) {
            ret = 0;
            mTransmitManager.onSendDone(mSrcAppID, mDstIP, mDstPort, mDstAppID);
        }
        return ret;
    }
}
