/*
 * Sends UDT-framed data as UDP datagrams from a dedicated looper thread. run must first execute on
 * its own thread, because it creates the Handler and the unbound socket that sendData relies on.
 * sendData builds the packet on the calling thread and posts only the socket send to the looper.
 * closeUDPDataSender stops the looper and closes the socket once.
 */
package com.xiaomi.milink.transmit.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.milink.udt.common.UDTCommon;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDTUDPDataSender implements Runnable {

	private static final String TAG = UDTUDPDataSender.class.getName();
	
	private DatagramSocket mDataSendSocket;
	private Handler mSendThreadHandler;
	/**
	 * Set true in the constructor, so sendData accepts work as soon as the object exists; only
	 * closeUDPDataSender clears it.
	 */
	private volatile AtomicBoolean mIsUDTUDPDataSenderRunning;

	public UDTUDPDataSender() {
		mIsUDTUDPDataSenderRunning = new AtomicBoolean(false);
		mIsUDTUDPDataSenderRunning.set(true);
	}

	public void closeUDPDataSender() {
		// compareAndSet lets only the first close quit the looper and close the socket; later
		// calls do nothing.
		if (mIsUDTUDPDataSenderRunning.compareAndSet(true, false)) {
			mSendThreadHandler.getLooper().quit();
			mDataSendSocket.close();
			mDataSendSocket = null;
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		mSendThreadHandler = new Handler(Looper.myLooper());
		try {
			// Created without a port, so the system picks the local port; if creation fails, the
			// looper still runs.
			mDataSendSocket = new DatagramSocket();
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
			e.printStackTrace();
		}
		Looper.loop();
	}

	/**
	 * Returns 0 once the data loads and ip converts to an address. The datagram is sent later on
	 * the looper thread, and a failure there is only logged, never reported to the caller.
	 */
	public synchronized int sendData(int pid, int ip, int appID, int port,
			byte[] data) {

		UDTPacket udtPacket = new UDTPacket(false);
		InetAddress dstAddr = null;
		int retVal = -1;
		// the fourth argument is the channel, the third the destination port
		if (mIsUDTUDPDataSenderRunning.get()
				&& udtPacket.loadData(port, pid, data)
				&& (dstAddr = UDTCommon.int2InetAddress(ip)) != null) {
			// The running flag is read again before the packet is built and posted.
			if (mIsUDTUDPDataSenderRunning.get() && udtPacket.makeDataPacket()) {
				final DatagramPacket tmpDatagramPacket = new DatagramPacket(udtPacket.getData(),
						udtPacket.getPacketDataLength(), dstAddr, appID);
				mSendThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							mDataSendSocket.send(tmpDatagramPacket);
						} catch (Exception e) {
							Log.e(TAG, "Exception: " + e.toString());
							e.printStackTrace();
						}
					}

				});
			}
			retVal = 0;
		}

		return retVal;
	}
}
