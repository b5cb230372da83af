/*
 * Listens on one UDP port and turns each received datagram into a UDT packet event for the
 * manager. run binds the socket and loops on receive until closeServer is called. closeServer may
 * run on another thread, and closing the socket is what unblocks a pending receive. The loop
 * writes the sender's address and the packet's channels into fields, which handleUDTData reads
 * right after.
 */
package com.xiaomi.milink.transmit.core;

import android.util.Log;

import com.xiaomi.milink.udt.common.UDTCommon;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDTUDPServer implements Runnable {

	private static final String TAG = UDTUDPServer.class.getName();

	private int mDstAppID;
	private byte[] mRecvBuff;
	private DatagramSocket mRecvSocket;
	private DatagramPacket mRecvPacket;
	private int mServerPort;
	private int mSrcAppID;
	private int mSrcIP;
	private int mSrcPort;
	private UDTPacket mUDPPacket;
	private UDTTransmitManager mTransmitManager;
	/**
	 * True only while the socket is open: set after a successful bind and cleared by whichever
	 * closeServer call wins compareAndSet.
	 */
	private volatile AtomicBoolean mIsUDTUDPServerThreadRunning;
	/**
	 * Lets closeServer stop the loop even if it runs before run has opened the socket, while the
	 * running flag is still false.
	 */
	private volatile boolean mIsCloseRequested = false;

	public UDTUDPServer(UDTTransmitManager transmitManager, int port) {
		mIsUDTUDPServerThreadRunning = new AtomicBoolean(false);
		mRecvSocket = null;
		mRecvPacket = null;
		// Fixed 256-byte receive buffer; DatagramPacket truncates any datagram longer than this.
		mRecvBuff = new byte[256];
		mTransmitManager = transmitManager;
		mUDPPacket = new UDTPacket(false);
		mServerPort = port;
	}

	/**
	 * Passes the destination channel, sender address, sender port and source channel in the
	 * manager's ppid, pid, ip and appID positions, so the manager picks the callback by source
	 * channel.
	 */
	private void handleUDTData() {
		if (mTransmitManager != null) {
			mTransmitManager.onRecvDataByUDP(mDstAppID, mSrcIP, mSrcPort,
					mSrcAppID, mUDPPacket.getData(),
					mUDPPacket.getPacketDataLength());
		}
	}

	public void closeServer() {
		mIsCloseRequested = true;
		// The socket is closed at most once; a receive blocked in run then throws, and the loop
		// exits at its next condition check.
		if (mIsUDTUDPServerThreadRunning.compareAndSet(true, false)) {
			try {
				mRecvSocket.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}
			mRecvSocket = null;
			mRecvPacket = null;
		}
	}

	public void run() {
		try {
			mRecvSocket = new DatagramSocket(mServerPort);
			mRecvPacket = new DatagramPacket(mRecvBuff, mRecvBuff.length);
			// Set only after the bind succeeds; if binding throws, the flag stays false, the loop
			// never runs and closeServer does nothing.
			mIsUDTUDPServerThreadRunning.set(true);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
			e.printStackTrace();
		}
		// A local copy keeps the loop using a valid packet after closeServer nulls the field.
		DatagramPacket recvPacket = mRecvPacket;
		while (!mIsCloseRequested && mIsUDTUDPServerThreadRunning.get()) {
			try {
				mRecvSocket.receive(recvPacket);
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
				e.printStackTrace();
				// Any receive error, including the one raised by closing the socket, just retries;
				// the loop condition decides whether to stop.
				continue;
			}
			// A datagram that arrives while the server is closing is dropped instead of
			// dispatched.
			if (mIsUDTUDPServerThreadRunning.get()) {
				// the sender of the datagram, the socket itself is not connected
				mSrcIP = UDTCommon.inetAddress2Int(recvPacket.getAddress());
				mSrcPort = recvPacket.getPort();
				// Only datagrams that parse as UDT packets reach the manager; others are skipped
				// without a log.
				if (mUDPPacket.handlePacketData(recvPacket.getData())) {
					mSrcAppID = mUDPPacket.getSrcChannel();
					mDstAppID = mUDPPacket.getDstChannel();
					handleUDTData();
				}
			} else {
				break;
			}
		}
		// Closes the socket when the loop ends for any reason; if it is already closed,
		// compareAndSet fails and nothing happens.
		closeServer();
	}
}
