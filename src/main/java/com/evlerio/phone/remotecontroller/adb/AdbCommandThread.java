/*
 * Serializes ADB work on one looper thread: connect, disconnect and sendKeyEvent post tasks to
 * handler, so the single AdbClient is used only on this thread and in posting order. After a
 * successful connect and authenticate, status 0 is reported through the callback AdbClient holds.
 * Once quitLooper ends the loop, run() closes any remaining client.
 */
package com.evlerio.phone.remotecontroller.adb;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.phone.remotecontroller.SessionInfo;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

/**
 * Runs ADB commands one after another on its own looper thread.
 */
public final class AdbCommandThread extends Thread {

	public static String TAG = "AdbCommander";

	/**
	 * Created in run(), so it stays null until the thread has started and prepared its looper; the
	 * posting methods use it without a null check.
	 */
	public Handler handler;
	AdbClient client = null;

	/**
	 * Send keyEvent
	 * 
	 * @param keyCode
	 *            Keycode
	 * @param ipaddr
	 *            IP address, not used
	 */
	public int sendKeyEvent(final int keyCode, final String ipaddr) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (client != null) {
					if (client.isConnected()) {
						client.keyEvent(keyCode);
					}
				}
			}
		});
		// Returns -1 at once; the key is sent later, and only if a client exists and is connected.
		return -1;
	}

	public static void clearCallback() {
		AdbClient.setCallback(null);

	}

	public static void setCallback(IRCServiceCallback callback) {
		AdbClient.setCallback(callback);
	}

	public void connect(final String ip) {
		final int port = 5555;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (client != null) {
					// Reuses the session only when it is connected to the same IP, compared
					// without case, and the fixed port 5555; any other client is closed and
					// dropped first.
					if (client.isConnected() && ip.equalsIgnoreCase(client.getRemoteIp()) && port == client.getRemotePort()) {
						// same connection, return ok
						return;
					} else {
						// close old client
						client.close();
						client = null;
					}
				}
				client = new AdbClient();
				new StringBuilder("connect to: ").append(ip).append(" port:").append(port);
				// If connect fails, the new client is kept unconnected, so later key events are
				// skipped until connect succeeds.
				if (client.connect(ip, port)) {
					client.authenticate();
					if (AdbClient.getCallback() != null) {
						try {
							AdbClient.getCallback().onStatus(SessionInfo.getSessionId(), 0);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

	}

	public void disconnect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (client != null) {
					client.close();
					client = null;
				}
			}
		});
	}

	public void quitLooper() {
		if (handler == null) {
			AirkanLog.logWarning(TAG, "handler is null");
			return;
		}
		// quit only after the tasks already queued have run
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on this thread, so it quits this thread's looper and lets run() continue
				// past loop().
				Looper.myLooper().quit();
			}
		});
	}

	private static String getTag() {
		return TAG;
	}

	@Override
	public final void run() {
		Looper.prepare();
		handler = new Handler();
		Looper.loop();
		if (client != null) {
			client.close();
		}
	}
}
