/*
 * Quits the Looper of whichever thread runs it, which ends that thread's message loop.
 */
package com.evlerio.mdnssd.listener;

import android.os.Looper;

final class QuitLooperTask implements Runnable {
	QuitLooperTask(SdpClientThread owner) {
		this.owner = owner;
	}

	public final void run() {
		Looper.myLooper().quit();
	}

	private final SdpClientThread owner;
}
